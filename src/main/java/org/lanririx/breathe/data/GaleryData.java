/*
 * Gallery entry record carrying only a public integer id.
 */
package org.lanririx.breathe.data;

public class GaleryData {
    public int id;
}
