/*
 * Keeps a process-wide stack of open activities so that screens can be finished one at a time or
 * as a group; BaseActivity pushes each screen on creation and removes it on destruction.
 */
package com.solmeno.id;

import android.app.Activity;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

import java.util.Iterator;
import java.util.Stack;

public class PageManager {
    private static final Logger Log = LoggerManager.getLogger(PageManager.class);
    private static PageManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * from each creating one.
     */
    public static PageManager getSharedPageManager() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }

    public void push(Activity page) {
        if (null != page) {
            activityStack.push(page);
        }
    }

    /**
     * Removes and finishes every entry equal to page, not only the top one, and does nothing for a
     * page that is not in the stack.
     */
    public void pop(Activity page) {
        if (null != page) {
            Iterator<Activity> atIterator = activityStack.iterator();
            while (atIterator.hasNext()) {
                Activity act = atIterator.next();
                if (act.equals(page)) {
                    act.finish();
                    atIterator.remove();
                }
            }
        }
    }

    /**
     * On an empty stack pop throws; the exception is caught and logged, so the call changes
     * nothing.
     */
    public void pop() {
        try {
            Activity ac = activityStack.pop();
            ac.finish();
        } catch (Exception e) {
            Log.e("pop,%s", e.getMessage());
        }
    }

    public void popAll() {
        for (Activity p : activityStack) {
            p.finish();
        }
        activityStack.clear();
    }

    /**
     * Keeps only activities whose class is exactly pageClass, so subclasses are finished too; a
     * null class throws rather than finishing everything.
     */
    public void popAllExcludeOnePage(Class<? extends Activity> pageClass) {
        if (pageClass == null) {
            throw new NullPointerException("pageClass is null");
        }
        Iterator<Activity> atIterator = activityStack.iterator();
        while (atIterator.hasNext()) {
            Activity act = atIterator.next();
            if (!act.getClass().equals(pageClass)) {
                act.finish();
                atIterator.remove();
            }
        }
    }

}
