// Replacement for the maker's HR module class HRExactMatchBasedataListDataProvider: the HR lists' data provider.
package kd.hr.hbp.formplugin.web;

import kd.bos.mvc.list.ListDataProvider;

public class HRExactMatchBasedataListDataProvider extends ListDataProvider {
}
