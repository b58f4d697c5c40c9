package com.teltavik.rtd.lngh.entity;

import java.util.List;

/**
 * One city of assets/liaoning.json: its name, its code (sent as city_code) and its districts.
 */
public class LiaoningBean {

    private String name;
    private String code;
    private List<Sub> sub;

    /** A district of the city. */
    public static class Sub {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The city label shown by the picker. */
    public String getPickerViewText() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Sub> getSub() {
        return sub;
    }

    public void setSub(List<Sub> sub) {
        this.sub = sub;
    }

    @Override
    public String toString() {
        return getPickerViewText();
    }
}
