/*
 * A beacon push with an int status and a list of entries. Each entry has text content, a point of
 * interest (name, info and image addresses) and the beacon (major, minor) it belongs to. All
 * fields have setters. The nested classes are Serializable but PushEntity itself is not, so single
 * entries can be put into an Intent while the whole push cannot; JCApplication keeps the latest
 * one in memory.
 */
package com.zaldeto.karst.bean;

import java.io.Serializable;
import java.util.List;

/**
 * beacon推送（fastjson解析）
 */
public class PushEntity {
    private int status;
    private List<DataEntity> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * Serializable, so an entry and its poi and beacon can travel in an Intent extra together.
     */
    public static class DataEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private String content;
        private PoiEntity poi;
        private BeaconEntity beacon;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public PoiEntity getPoi() {
            return poi;
        }

        public void setPoi(PoiEntity poi) {
            this.poi = poi;
        }

        public BeaconEntity getBeacon() {
            return beacon;
        }

        public void setBeacon(BeaconEntity beacon) {
            this.beacon = beacon;
        }

        public static class PoiEntity implements Serializable {
            private static final long serialVersionUID = 1L;
            private String name;
            private String info;
            /**
             * A list of image addresses as plain strings; it may be null when the push has none.
             */
            private List<String> images;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getInfo() {
                return info;
            }

            public void setInfo(String info) {
                this.info = info;
            }

            public List<String> getImages() {
                return images;
            }

            public void setImages(List<String> images) {
                this.images = images;
            }
        }

        /**
         * Carries only major and minor, without the uuid that BeaconsBean also stores.
         */
        public static class BeaconEntity implements Serializable {
            private static final long serialVersionUID = 1L;
            private int major;
            private int minor;

            public int getMajor() {
                return major;
            }

            public void setMajor(int major) {
                this.major = major;
            }

            public int getMinor() {
                return minor;
            }

            public void setMinor(int minor) {
                this.minor = minor;
            }
        }
    }
}
