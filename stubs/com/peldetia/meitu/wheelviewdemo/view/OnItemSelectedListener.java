// Stand-in for the wheelviewdemo OnItemSelectedListener: told the index of the item a LoopView has settled on.
package com.peldetia.meitu.wheelviewdemo.view;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
