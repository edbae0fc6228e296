// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// what CityPickerView reports: the picked province, city and district on confirm, or a cancel.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public interface OnCityItemClickListener {

    void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

    void onCancel();
}
