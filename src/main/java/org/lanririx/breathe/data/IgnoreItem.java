/*
 * List row for an ignored user with name, text and id; never a section, item type 0.
 */
package org.lanririx.breathe.data;

import org.lanririx.breathe.setup.Item;

public class IgnoreItem implements Item {
    public String ignoreUserName = "";
    public String text = "";
    public int userid = 0;

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
