// Stand-in for the Kookong IR SDK's com.kookong.app.data.BrandList (brands of one device type).
package com.kookong.app.data;

import java.util.List;

public class BrandList {
    public List<Brand> brandList;

    public static class Brand {
        public int brandId;
        public String cname;
    }
}
