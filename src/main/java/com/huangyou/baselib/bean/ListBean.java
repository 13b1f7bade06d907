/*
 * Holds one page of list results and whether another page follows.
 */
package com.huangyou.baselib.bean;

import java.util.List;

/**
 * A page of a list reply.
 */
public class ListBean<T> {
    private List<T> list;
    /**
     * False until set, so a reply lacking the flag reads as the last page.
     */
    private boolean hasNextPage;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
