/*
 * Plain bean tree for one sensor-reading response. The outer object holds a status code and a
 * wrapper, and the wrapper's own data field holds the list of per-device readings. Each level is
 * filled through its setters and read back through its getters.
 */
package com.zaldeto.karst.bean;

import java.util.List;

/**
 * 景区传感器读数（fastjson解析）
 */
public class SensorsEntity {
    private int status;
    private DataEntityX data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntityX getData() {
        return data;
    }

    public void setData(DataEntityX data) {
        this.data = data;
    }

    /**
     * Extra wrapper level between the response and the list, so the readings sit at
     * getData().getData().
     */
    public static class DataEntityX {
        private List<DataEntity> data;

        public List<DataEntity> getData() {
            return data;
        }

        public void setData(List<DataEntity> data) {
            this.data = data;
        }

        public static class DataEntity {
            private String devId;
            /**
             * Temperature and humidity are kept as text exactly as received, so any numeric use
             * needs parsing first.
             */
            private String temperature;
            private String humidity;

            public String getDevId() {
                return devId;
            }

            public void setDevId(String devId) {
                this.devId = devId;
            }

            public String getTemperature() {
                return temperature;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public String getHumidity() {
                return humidity;
            }

            public void setHumidity(String humidity) {
                this.humidity = humidity;
            }
        }
    }
}
