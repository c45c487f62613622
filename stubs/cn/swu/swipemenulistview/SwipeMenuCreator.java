// Stand-in for cn.swu.swipemenulistview's SwipeMenuCreator: fills the SwipeMenu of one list row with its items.
package cn.swu.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
