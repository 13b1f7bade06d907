/*
 * Serializable holder that links one task id to its order, the workers on it and the call records
 * added locally. The list getters return the stored lists themselves, not copies, so a caller that
 * changes a returned list changes the task.
 */
package com.mivanor.entity;

import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.WorkerBean;
import java.io.Serializable;
import java.util.List;

/**
 * A worker's task: the order and its finish data.
 */
public class Task implements Serializable {
    private String id;
    /**
     * finishTime is kept as a string and is not parsed.
     */
    private String finishTime;
    /**
     * Serializing a Task also serializes a non-null order and worker list, so OrderBean and
     * WorkerBean must be Serializable, or writeObject throws NotSerializableException.
     */
    private OrderBean order;
    private List<WorkerBean> workerList;
    /** calls to the customer, filled in locally */
    private List<WorkerCallLog> callLogList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public OrderBean getOrder() {
        return order;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    public List<WorkerBean> getWorkerList() {
        return workerList;
    }

    public void setWorkerList(List<WorkerBean> workerList) {
        this.workerList = workerList;
    }

    /**
     * Returns null until a list has been set.
     */
    public List<WorkerCallLog> getCallLogList() {
        return callLogList;
    }

    public void setCallLogList(List<WorkerCallLog> callLogList) {
        this.callLogList = callLogList;
    }
}
