package kd.hr.homs.business.service.utils;

import kd.bos.form.IFormView;

/**
 * Helpers of the org-change forms.
 */
public final class OrgChgUtil {

    private OrgChgUtil() {
    }

    /**
     * The view itself or the nearest view above it whose entity or form is the given one, or null.
     */
    public static IFormView getView(IFormView view, String formId) {
        for (IFormView current = view; current != null; current = current.getParentView()) {
            if (formId.equals(current.getEntityId()) || formId.equals(current.getFormId())) {
                return current;
            }
        }
        return null;
    }
}
