// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the user's position shown by the my-location layer: a dot with a circle of accuracy metres.
package com.baidu.mapapi.map;

/**
 * Direction, speed and satellite count are not kept in this stub, unlike the SDK's MyLocationData
 * and its Builder, which carry them.
 */
public class MyLocationData {

    public final float accuracy;
    public final double latitude;
    public final double longitude;

    MyLocationData(float accuracy, double latitude, double longitude) {
        this.accuracy = accuracy;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class Builder {

        private float accuracy;
        private double latitude;
        private double longitude;

        public Builder() {
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(accuracy, latitude, longitude);
        }
    }
}
