// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// a district (county) of a city.
package com.lljjcoder.bean;

public class DistrictBean {

    private String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
