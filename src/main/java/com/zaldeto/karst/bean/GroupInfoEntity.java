/*
 * Reply of a group's details: the BaseEntity status and msg plus one Group in `data`. Neither
 * class has setters; all Group fields are text, including `userNum`. A Group carries its creator's
 * id alongside its name, description and creation time.
 */
package com.zaldeto.karst.bean;

/**
 * Reply of a group's details: data holds the group.
 */
public class GroupInfoEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private Group data;

    public Group getData() {
        return data;
    }

    public static class Group {
        private String code;
        private String name;
        private String userNum;
        private String createdAt;
        private String descripton;
        private String createUserId;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getUserNum() {
            return userNum;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getDescripton() {
            return descripton;
        }

        public String getCreateUserId() {
            return createUserId;
        }
    }

}
