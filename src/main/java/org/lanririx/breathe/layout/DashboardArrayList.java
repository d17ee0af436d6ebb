/*
 * An ArrayList whose single-argument add inserts each DashboardItem at the position given by its
 * getPos; any other object is left out and add returns false.
 */
package org.lanririx.breathe.layout;

import java.util.ArrayList;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.DashboardItem;

public class DashboardArrayList<E> extends ArrayList<E> {
    public DashboardArrayList() {
        super();
    }

    @Override
    public boolean add(E object) {
        boolean ret = false;
        if (object instanceof DashboardItem) {
            super.add(((DashboardItem) object).getPos(DataModule.getInstance().getMainActivity()), object);
            ret = true;
        }
        return ret;
    }

    @Override
    public void add(int i, E object) {
        super.add(i, object);
    }
}
