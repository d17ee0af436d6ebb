/*
 * A plain list item holding an article's text, title, id and comment count; it is never a section
 * and has type 0.
 */
package org.lanririx.breathe.data;

import org.lanririx.breathe.setup.Item;

public class Article implements Item {
    public int commentCount;
    public String text;
    public String title,id;


    @Override
    public boolean isSection() {
        return false;
    }



    @Override
    public int getItemType() {
        return 0;
    }
}
