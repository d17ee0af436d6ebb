/*
 * Holds the text of a single selectable option.
 */
package org.lanririx.breathe;

public class Choice {

    public String text;

    public Choice(String text) {

        this.text = text;
    }


}
