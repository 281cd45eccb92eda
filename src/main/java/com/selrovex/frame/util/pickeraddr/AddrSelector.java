/*
 * Shows a bottom dialog with three linked wheels for province, city and district, filled from
 * CityListLoader data, and reports the choice. Each show() rebuilds name-keyed lookup maps from
 * the loaded data, fills the wheels and attaches their listeners. Turning a wheel refills the
 * wheels below it through cityChange and districtChange. These store the chosen names and beans in
 * shared fields, and the district refill runs after a short delay. Confirming passes
 * "province-city-district" to the ResultHandler and the three beans to the optional
 * OnSelectedAddress callback; tapping the title passes an empty string.
 */
package com.selrovex.frame.util.pickeraddr;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.AddrPicker;
import com.selrovex.frame.util.pickeraddr.bean.AddrBean;
import com.selrovex.frame.util.pickeraddr.bean.CityInfoBean;
import com.selrovex.frame.util.pickertime.ScreenUtil;
import com.selrovex.frame.util.pickertime.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddrSelector {

    private final long ANIMATORDELAY = 200;
    /**
     * Delay in milliseconds between refilling the city wheel and refilling the district wheel.
     */
    private final long CHANGEDELAY = 90;
    private Context context;
    private Dialog selectorDialog;
    private PickerAddrView province_pv, city_pv, district_pv;
    private TextView tv_cancel, tv_select, tv_title;

    private List<CityInfoBean> cityInfoBeanList;
    private ArrayList<AddrBean> province;
    private ArrayList<AddrBean> city;
    private ArrayList<AddrBean> district;
    private AddrBean addrBean;
    private AddrBean provinceBean;
    private AddrBean cityBean;
    private AddrBean districtBean;
    /**
     * provinceChildMap maps a province name to its cities, and cityChildMap maps a city name to
     * its districts; because they are keyed by name, a city name repeated under another province
     * keeps only the districts read last.
     */
    private Map<String, List<AddrBean>> provinceChildMap;
    private Map<String, List<AddrBean>> cityChildMap;
    private ResultHandler handler;
    private AddrPicker.OnSelectedAddress onSelectedAddress;

    /**
     * Names of the current choice; before show they hold the requested start address, and after it
     * they follow the wheels.
     */
    private String provinceValue, cityValue, districtValue;

    public AddrSelector(Context context, ResultHandler resultHandler, String addr,
                        AddrPicker.OnSelectedAddress onSelectedAddress) {
        this.context = context;
        this.handler = resultHandler;
        this.onSelectedAddress = onSelectedAddress;
        // Accepts "province", "province-city" or "province-city-district"; "A-B" sets only the
        // province and city, and any other number of parts leaves all three null.
        String[] addrArr = addr.split("-");
        if (addrArr.length == 3) {
            provinceValue = addrArr[0];
            cityValue = addrArr[1];
            districtValue = addrArr[2];
        } else if (addrArr.length == 2) {
            provinceValue = addrArr[0];
            cityValue = addrArr[1];
        } else if (addrArr.length == 1) {
            provinceValue = addrArr[0];
        }
        // The dialog and its views are bound once here, so setTitle and setIsLoop work before
        // show.
        initDialog();
        initView();
    }

    public void show() {
        // Data and listeners are rebuilt on each show, so an address given through setAddrSelected
        // is applied then.
        initData();
        addListener();
        selectorDialog.show();
    }

    private void initDialog() {
        if (selectorDialog == null) {
            selectorDialog = new Dialog(context, R.style.time_dialog);
            // Not cancelable, so neither the back key nor an outside tap closes it; only the
            // cancel, title and select views dismiss it.
            selectorDialog.setCancelable(false);
            selectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectorDialog.setContentView(R.layout.dialog_selector_addr);

            Window window = selectorDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog spans the full screen width and sits at the bottom.
            lp.width = ScreenUtil.getInstance(context).getScreenWidth();
            window.setAttributes(lp);
        }
    }

    private void initView() {
        province_pv = selectorDialog.findViewById(R.id.province_pv);
        city_pv = selectorDialog.findViewById(R.id.city_pv);
        district_pv = selectorDialog.findViewById(R.id.district_pv);
        tv_cancel = selectorDialog.findViewById(R.id.tv_cancel);
        tv_select = selectorDialog.findViewById(R.id.tv_select);
        tv_title = selectorDialog.findViewById(R.id.tv_title);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorDialog.dismiss();
            }
        });
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.handle("");
                selectorDialog.dismiss();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.handle(provinceValue + "-" + cityValue + "-" + districtValue);
                if (onSelectedAddress != null) {
                    // A bean that was never stored is built from the wheel's selected entry and
                    // carries only its name, with no id.
                    if (provinceBean == null) {
                        provinceBean = new AddrBean();
                        provinceBean.setName(province_pv.getSelectedAddr().getName());
                    }

                    if (cityBean == null) {
                        cityBean = new AddrBean();
                        cityBean.setName(city_pv.getSelectedAddr().getName());
                    }

                    if (districtBean == null) {
                        districtBean = new AddrBean();
                        districtBean.setName(district_pv.getSelectedAddr().getName());
                    }
                    onSelectedAddress.onSelected(provinceBean, cityBean, districtBean);
                }
                selectorDialog.dismiss();
            }
        });
    }

    private void initData() {
        initArrayList();
        loadComponent();
    }

    private void initArrayList() {
        if (cityInfoBeanList == null) cityInfoBeanList = new ArrayList<>();
        if (province == null) province = new ArrayList<>();
        if (city == null) city = new ArrayList<>();
        if (district == null) district = new ArrayList<>();
        if (provinceChildMap == null) provinceChildMap = new HashMap<>();
        if (cityChildMap == null) cityChildMap = new HashMap<>();
        // Everything is cleared first so that a repeated show starts from freshly loaded data.
        cityInfoBeanList.clear();
        province.clear();
        city.clear();
        district.clear();
        provinceChildMap.clear();
        cityChildMap.clear();

        cityInfoBeanList.addAll(CityListLoader.getInstance().getProListData());

        for (CityInfoBean provinceInfo : cityInfoBeanList) {
            addrBean = new AddrBean();
            addrBean.setId(provinceInfo.getId());
            addrBean.setName(provinceInfo.getName());

            province.add(addrBean);

            for (CityInfoBean cityInfo : provinceInfo.getCityList()) {
                addrBean = new AddrBean();
                addrBean.setId(cityInfo.getId());
                addrBean.setName(cityInfo.getName());

                city.add(addrBean);

                for (CityInfoBean districtInfo : cityInfo.getCityList()) {
                    addrBean = new AddrBean();
                    addrBean.setId(districtInfo.getId());
                    addrBean.setName(districtInfo.getName());

                    district.add(addrBean);
                }
                // The district list object itself goes into the map, so a new list must replace
                // the field before the next city; clearing or refilling the same list would change
                // the stored entry.
                cityChildMap.put(cityInfo.getName(), district);
                district = new ArrayList<>();
            }
            // The city list of each province is handed to the map and replaced in the same way.
            provinceChildMap.put(provinceInfo.getName(), city);
            city = new ArrayList<>();
        }

        //保证初始化有值
        province.clear();
        // These clears reach only the fresh lists made at the end of the loops, so the map entries
        // stay intact.
        city.clear();
        district.clear();

        // Initial wheel content is all provinces, the first province's cities and that city's
        // districts; this needs at least one province whose first city exists, or get(0) fails.
        for (CityInfoBean cityInfoBean : cityInfoBeanList) {
            addrBean = new AddrBean();
            addrBean.setId(cityInfoBean.getId());
            addrBean.setName(cityInfoBean.getName());
            province.add(addrBean);
        }

        for (CityInfoBean cityInfoBean : cityInfoBeanList.get(0).getCityList()) {
            addrBean = new AddrBean();
            addrBean.setId(cityInfoBean.getId());
            addrBean.setName(cityInfoBean.getName());
            city.add(addrBean);
        }

        for (CityInfoBean cityInfoBean : cityInfoBeanList.get(0).getCityList().get(0).getCityList()) {
            addrBean = new AddrBean();
            addrBean.setId(cityInfoBean.getId());
            addrBean.setName(cityInfoBean.getName());
            district.add(addrBean);
        }

    }

    private void addListener() {
        province_pv.setOnSelectListener(new PickerAddrView.onSelectListener() {
            @Override
            public void onSelect(AddrBean addrBean) {
                // A new province selects its first city and that city's middle district, so 5
                // districts give index 2; cityChange then turns the city wheel to 0, and the
                // delayed refill selects that middle district by name.
                provinceValue = addrBean.getName();
                cityValue = provinceChildMap.get(provinceValue).get(0).getName();
                districtValue = cityChildMap.get(cityValue).get(cityChildMap.get(cityValue).size() / 2).getName();

                provinceBean = addrBean;
                cityBean = provinceChildMap.get(provinceValue).get(0);
                districtBean = cityChildMap.get(cityValue).get(cityChildMap.get(cityValue).size() / 2);

                cityChange(provinceValue, "");
            }
        });

        city_pv.setOnSelectListener(new PickerAddrView.onSelectListener() {
            @Override
            public void onSelect(AddrBean addrBean) {
                // A new city starts at its first district, because districtChange selects index 0
                // when given an empty name.
                cityValue = addrBean.getName();
                districtValue = cityChildMap.get(cityValue).get(0).getName();

                cityBean = addrBean;
                districtBean = cityChildMap.get(cityValue).get(0);

                districtChange(cityValue, "");
            }
        });

        district_pv.setOnSelectListener(new PickerAddrView.onSelectListener() {
            @Override
            public void onSelect(AddrBean addrBean) {
                districtValue = addrBean.getName();
                districtBean = addrBean;
            }
        });
    }

    private void loadComponent() {
        province_pv.setData(province);
        city_pv.setData(city);
        district_pv.setData(district);

        // With no starting province the middle province, index size/2, is stored and the wheels
        // are turned to it; otherwise the stored names and beans follow the wheels.
        if (TextUtil.isEmpty(provinceValue)) {
            province_pv.setSelected(province.size() / 2);
            provinceValue = province.get(province.size() / 2).getName();
            cityValue = provinceChildMap.get(provinceValue).get(0).getName();
            districtValue = cityChildMap.get(cityValue).get(cityChildMap.get(cityValue).size() / 2).getName();

            provinceBean = province.get(province.size() / 2);
            cityBean = provinceChildMap.get(provinceValue).get(0);
            districtBean = cityChildMap.get(cityValue).get(cityChildMap.get(cityValue).size() / 2);
            cityChange(provinceValue, cityValue);
        } else {
            // A start province is matched by name; cityChange then matches the start city, and its
            // delayed step matches the start district.
            province_pv.setSelected(provinceValue);
            provinceBean = province_pv.getSelectedAddr();
            cityChange(provinceValue, cityValue);
        }
        excuteScroll();
    }

    private void excuteScroll() {
        // A wheel with at most one entry is locked so that it cannot scroll.
        province_pv.setCanScroll(province.size() > 1);
        city_pv.setCanScroll(city.size() > 1);
        district_pv.setCanScroll(district.size() > 1);
    }

    private void cityChange(String provinceValue, final String cityValue) {
        // city is refilled in place and passed to setData again, so the wheel and this field share
        // one list.
        city.clear();
        // A province name missing from the data makes this lookup null and addAll fail.
        city.addAll(provinceChildMap.get(provinceValue));
        city_pv.setData(city);

        if (TextUtil.isEmpty(cityValue)) {
            city_pv.setSelected(0);
        } else {
            city_pv.setSelected(cityValue);
        }
        cityBean = city_pv.getSelectedAddr();
        // The parameter shadows the field, so the field is written through AddrSelector.this.
        AddrSelector.this.cityValue = cityBean.getName();
        // The district refill runs CHANGEDELAY ms later on the UI thread, so districtBean and
        // districtValue keep their earlier values until then. With an empty city name the refill
        // uses the first city, which is read from the list when the task runs.
        city_pv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtil.isEmpty(cityValue)) {
                    districtChange(city.get(0).getName(), AddrSelector.this.districtValue);
                } else {
                    districtChange(cityValue, AddrSelector.this.districtValue);
                }
            }
        }, CHANGEDELAY);
    }

    private void districtChange(String cityValue, String districtValue) {
        district.clear();
        // A city name with no cityChildMap entry fails here.
        district.addAll(cityChildMap.get(cityValue));
        district_pv.setData(district);

        if (TextUtil.isEmpty(districtValue)) {
            district_pv.setSelected(0);
        } else {
            district_pv.setSelected(districtValue);
        }
        // The stored bean and name are reset from the wheel's actual selection.
        districtBean = district_pv.getSelectedAddr();
        AddrSelector.this.districtValue = districtBean.getName();
        excuteScroll();
    }

    public void setTitle(String str) {
        tv_title.setText(str);
    }

    public void setAddrSelected(String addr) {
        // Only the stored names change here; they take effect at the next show. Parts not given
        // are cleared, so the wheels start at their first entries instead of an earlier choice.
        String[] addrArr = addr.split("-");
        if (addrArr.length == 3) {
            provinceValue = addrArr[0];
            cityValue = addrArr[1];
            districtValue = addrArr[2];
        } else if (addrArr.length == 2) {
            provinceValue = addrArr[0];
            cityValue = addrArr[1];
            districtValue = null;
        } else if (addrArr.length == 1) {
            provinceValue = addrArr[0];
            cityValue = districtValue = null;
        }
    }

    /**
     * 设置是否循环滚动
     *
     * @param isLoop
     */
    public void setIsLoop(boolean isLoop) {
        // Applies to all three wheels; the views are bound in the constructor, so this can be
        // called before show.
        province_pv.setIsLoop(isLoop);
        city_pv.setIsLoop(isLoop);
        district_pv.setIsLoop(isLoop);
    }

    public interface ResultHandler {
        /**
         * Receives "province-city-district" on confirm or an empty string from a title tap.
         */
        void handle(String result);
    }
}
