// Stand-in for cn.swu.swipemenulistview's SwipeMenuListsener: an adapter that tells its DragSortListView whether a row's menu may open and whether the menu is built again at each bind.
package cn.swu.swipemenulistview;

public interface SwipeMenuListsener {
    boolean getMenuCanOpen(int position);

    boolean getMenuNeedUpdate(int position);
}
