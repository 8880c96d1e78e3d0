/*
 * Only a holder for the nested RoomPropertyBean, the type-and-value pair found in the room info
 * that comes from JS.
 */
package com.tuya.reactnativesweeper.bean;

/**
 * Holds the room property entry type that the room info from JS carries.
 */
public class RoomPropertyPanelBean {


    /**
     * One property of a room: its type (for example "uri" for an icon) and its value.
     */
    public static class RoomPropertyBean {
        /**
         * The value's meaning depends on this type; for "uri" the value is an icon location, and
         * other types are passed through as plain strings.
         */
        private String propertyType;
        private String value;

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
