/*
 * Reply of the treasure-hunt history with an int status, a msg and a list of past hunts. Each hunt
 * carries only a name, a description and a creation time, which HistoryAdapter shows row by row.
 * Unlike BaseEntity, status here is an int, and every field has a setter.
 */
package com.zaldeto.karst.bean;

import java.util.List;

/**
 * 历史寻宝活动(fastjson解析)：{status, msg, data:[活动]}
 */
public class HistoricEntity {
    private int status;
    private String msg;
    private List<DataEntity> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * The element type bound by HistoryAdapter; createdAt is shown as text unchanged.
     */
    public static class DataEntity {
        private String name;
        private String description;
        private String createdAt;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
    }
}
