// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// the city picker. showCityPicker opens a dialog at the bottom of the screen: a title bar (cancel,
// title, confirm) and one to three wheels over the province/city/district list city_data.txt next to
// this file, styled and started at the place the CityConfig names. Confirm reports the place shown;
// the cancel button, back and a tap outside report a cancel.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.widget.wheel.OnWheelChangedListener;
import com.lljjcoder.style.citypickerview.widget.wheel.WheelView;
import com.lljjcoder.style.citypickerview.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the picker dialog in code on each showCityPicker call, which needs init to have set the
 * context first. Each call reloads city_data.txt from beside this class: a line reads
 * province|city|district,district,..., lines starting with # are skipped, and lines starting with
 * * are kept only when the config shows Hong Kong, Macao and Taiwan. With no data nothing opens
 * and no callback runs. provinceIndex, cityIndex and districtIndex are the shared state. Turning a
 * wheel sets its index and refills the wheels below it through showCities and showDistricts, which
 * start them at their first entry. Confirm reads the three indexes and passes null for a level
 * that has no wheel or an empty list (index -1).
 */
public class CityPickerView {

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    private List<ProvinceBean> provinces = new ArrayList<>();
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    public CityPickerView() {
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        provinces = loadProvinces(config.isShowGAT());
        if (provinces.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor(config.getTitleBackgroundColor()));
        int pad = dp(12);
        titleBar.setPadding(pad, pad, pad, pad);
        TextView cancel = text(config.getCancelText(), config.getCancelTextSize(), config.getCancelTextColor());
        TextView title = text(config.getTitle(), config.getTitleTextSize(), config.getTitleTextColor());
        title.setGravity(Gravity.CENTER);
        TextView confirm = text(config.getConfirmText(), config.getConfirmTextSize(), config.getConfirmTextColor());
        titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        CityConfig.WheelType type = config.getWheelType();
        provinceWheel = wheel(wheels, config.isProvinceCyclic());
        cityWheel = type == CityConfig.WheelType.PRO ? null : wheel(wheels, config.isCityCyclic());
        districtWheel = type == CityConfig.WheelType.PRO_CITY_DIS ? wheel(wheels, config.isDistrictCyclic()) : null;
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Start at the configured place; a name not in the list starts at the first entry.
        provinceIndex = Math.max(0, indexOfName(provinces, config.getDefaultProvinceName()));
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(context, provinces.toArray()));
        provinceWheel.setCurrentItem(provinceIndex);
        showCities(indexOfName(provinces.get(provinceIndex).getCityList(), config.getDefaultCityName()));
        if (cityIndex >= 0 && districtWheel != null) {
            showDistricts(indexOfName(provinces.get(provinceIndex).getCityList().get(cityIndex).getDistrictList(),
                    config.getDefaultDistrict()));
        }

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                provinceIndex = newValue;
                showCities(0);
            }
        });
        if (cityWheel != null) {
            cityWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    cityIndex = newValue;
                    showDistricts(0);
                }
            });
        }
        if (districtWheel != null) {
            districtWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    districtIndex = newValue;
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProvinceBean province = provinces.get(provinceIndex);
                CityBean city = cityWheel == null || cityIndex < 0 ? null : province.getCityList().get(cityIndex);
                DistrictBean district = districtWheel == null || city == null || districtIndex < 0
                        ? null : city.getDistrictList().get(districtIndex);
                if (listener != null) {
                    listener.onSelected(province, city, district);
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (config.isShowBackground()) {
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.show();
    }

    /** Fills the city wheel for the current province and starts it at index (the first entry if not found). */
    private void showCities(int index) {
        List<CityBean> cities = provinces.get(provinceIndex).getCityList();
        cityIndex = cities.isEmpty() ? -1 : Math.max(0, index);
        if (cityWheel != null) {
            cityWheel.setViewAdapter(new ArrayWheelAdapter<>(context, cities.toArray()));
            cityWheel.setCurrentItem(Math.max(0, cityIndex));
        }
        showDistricts(0);
    }

    /** Fills the district wheel for the current city and starts it at index (the first entry if not found). */
    private void showDistricts(int index) {
        List<DistrictBean> districts = cityIndex < 0 ? new ArrayList<DistrictBean>()
                : provinces.get(provinceIndex).getCityList().get(cityIndex).getDistrictList();
        districtIndex = districts.isEmpty() ? -1 : Math.max(0, index);
        if (districtWheel != null) {
            districtWheel.setViewAdapter(new ArrayWheelAdapter<>(context, districts.toArray()));
            districtWheel.setCurrentItem(Math.max(0, districtIndex));
        }
    }

    private WheelView wheel(LinearLayout parent, boolean cyclic) {
        WheelView wheel = new WheelView(context);
        wheel.setVisibleItems(config.getVisibleItems());
        wheel.setCyclic(cyclic);
        wheel.setDrawShadows(config.isDrawShadows());
        wheel.setLineColorStr(config.getLineColor());
        wheel.setLineWidth(config.getLineHeigh());
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private TextView text(String text, int sizeSp, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(Color.parseColor(color));
        return view;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private static int indexOfName(List<?> beans, String name) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static List<ProvinceBean> loadProvinces(boolean showGAT) {
        List<ProvinceBean> provinces = new ArrayList<>();
        InputStream in = CityPickerView.class.getResourceAsStream("city_data.txt");
        if (in == null) {
            return provinces;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("*")) {
                    if (!showGAT) {
                        continue;
                    }
                    line = line.substring(1);
                }
                String[] parts = line.split("\\|");
                if (parts.length < 3) {
                    continue;
                }
                int p = indexOfName(provinces, parts[0]);
                ProvinceBean province = p >= 0 ? provinces.get(p) : new ProvinceBean(parts[0]);
                if (p < 0) {
                    provinces.add(province);
                }
                CityBean city = new CityBean(parts[1]);
                for (String district : parts[2].split(",")) {
                    city.getDistrictList().add(new DistrictBean(district.trim()));
                }
                province.getCityList().add(city);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return provinces;
    }
}
