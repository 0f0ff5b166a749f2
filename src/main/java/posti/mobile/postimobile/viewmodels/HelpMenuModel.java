/*
 * Holds one help menu row: the string resource id of its text and whether it shows a chevron, both
 * changeable after construction.
 */
package posti.mobile.postimobile.viewmodels;

public class HelpMenuModel {
    private int textResourceId;
    private boolean hasChevron;

    public HelpMenuModel(int textResourceId, boolean hasChevron) {
        this.textResourceId = textResourceId;
        this.hasChevron = hasChevron;
    }

    public int getTextResourceId() {
        return textResourceId;
    }

    public boolean isHasChevron() {
        return hasChevron;
    }

    public void setHasChevron(boolean hasChevron) {
        this.hasChevron = hasChevron;
    }

    public void setTextResourceId(int textResourceId) {
        this.textResourceId = textResourceId;
    }
}
