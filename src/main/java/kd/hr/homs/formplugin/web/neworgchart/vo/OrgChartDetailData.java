/*
 * What the org-chart detail panel shows of one org: a title and subtitle, items with an icon (a label and a value),
 * count items, and titled lists of people. The panel plug-in builds it; extension plug-ins may change or replace it.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.ArrayList;
import java.util.List;

public class OrgChartDetailData {

    private String title;

    private String subTitle;

    private final List<IconInfo> iconInfos = new ArrayList<>();

    private final List<NumInfo> numInfos = new ArrayList<>();

    private final List<ListInfo> listInfos = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public List<IconInfo> getIconInfos() {
        return iconInfos;
    }

    public List<NumInfo> getNumInfos() {
        return numInfos;
    }

    public List<ListInfo> getListInfos() {
        return listInfos;
    }

    /** A value shown with an icon and a label, e.g. the company the org belongs to. */
    public static class IconInfo {

        private final String id;

        private final String icon;

        private final String value;

        private final String label;

        public IconInfo(String id, String icon, String value, String label) {
            this.id = id;
            this.icon = icon;
            this.value = value;
            this.label = label;
        }

        public String getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    /** A count with its label, e.g. the number of subordinate companies. */
    public static class NumInfo {

        private final String id;

        private final int num;

        private final String label;

        public NumInfo(String id, int num, String label) {
            this.id = id;
            this.num = num;
            this.label = label;
        }

        public String getId() {
            return id;
        }

        public int getNum() {
            return num;
        }

        public String getLabel() {
            return label;
        }
    }

    /** A titled list of people. */
    public static class ListInfo {

        private String id;

        private String name;

        private final List<InfoList> list = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<InfoList> getList() {
            return list;
        }
    }

    /** One person of a list: person id, name, head image and position type id. */
    public static class InfoList {

        private final long id;

        private final String name;

        private final String img;

        private final long posTypeId;

        public InfoList(long id, String name, String img, long posTypeId) {
            this.id = id;
            this.name = name;
            this.img = img;
            this.posTypeId = posTypeId;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public long getPosTypeId() {
            return posTypeId;
        }
    }
}
