/*
 * Holds an info text with a shown flag and an icon id, read and written through getters and
 * setters; the defaults are an empty text, not shown, and icon 0.
 */
package org.lanririx.breathe.data;

public class InfoData  {
    private String info = "";
    private boolean shown = false;
    private int iconId = 0;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    public void setShowing(boolean shown) {
        this.shown = shown;
    }
    public boolean isShown()
    {
        return shown;
    }

    public void setIcon(int icon) {
        this.iconId=icon;
    }

    public int getIcon() {
        return iconId;
    }

    

}
