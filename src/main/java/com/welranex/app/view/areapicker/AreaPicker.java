/*
 * Three-column province, city and district picker built from an inflated layout holding three
 * DataPicker views. Provinces are loaded once from AddressLoader in init. A change in the province
 * column reloads the city list for that index and name. A change in the city column reloads the
 * districts for the current province and city, and each reload swaps in a new ListPickerAdapter.
 * getCurrentSelection reads the three columns back as names.
 */
package com.welranex.app.view.areapicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welranex.app.R;

import java.util.ArrayList;
import java.util.List;

public class AreaPicker extends LinearLayout {

    private DataPicker provincePicker, cityPicker, districtPicker;
    /**
     * cities and districts are replaced by new lists on each selection change, each paired with a
     * new adapter.
     */
    private List<String> provinces, cities, districts;

    public AreaPicker(Context context) {
        this(context, null);
    }

    public AreaPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in init, so the child pickers and listeners exist once the view is
     * built.
     */
    public AreaPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AreaPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The inflated layout must contain the three picker ids looked up below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_area_picker, this);
        provincePicker = (DataPicker) findViewById(R.id.province_data_picker);
        cityPicker = (DataPicker) findViewById(R.id.city_data_picker);
        districtPicker = (DataPicker) findViewById(R.id.district_data_picker);
        provinces = AddressLoader.getProvinces(getContext());
        cities = new ArrayList<>();
        districts = new ArrayList<>();
        PickerAdapter.ListPickerAdapter adapter = new PickerAdapter.ListPickerAdapter(provinces);
        provincePicker.setAdapter(adapter);

        cityPicker.setOnValueChangedListener(new DataPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(DataPicker dataPicker, int oldIndex, int newIndex) {
                // The province is read from its picker, because this callback only carries the
                // city index.
                int provinceIndex = provincePicker.getCurrentSelection();
                // A city index outside the current city list leaves the district column unchanged.
                if (newIndex >= 0 && newIndex <= cities.size() - 1) {
                    // Clears the list still held by the old district adapter before a fresh list
                    // replaces it.
                    districts.clear();
                    districts = AddressLoader.getDistricts(getContext(), provinceIndex, newIndex, provinces.get(provinceIndex), cities.get(newIndex));
                    districtPicker.setAdapter(new PickerAdapter.ListPickerAdapter(districts));
                    districtPicker.notifyDataSetChanged();
                }
            }
        });

        provincePicker.setOnValueChangedListener(new DataPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(DataPicker dataPicker, int oldIndex, int newIndex) {
                // newIndex is used without a check, so it must be a valid position in provinces.
                String province = provinces.get(newIndex);
                cities.clear();
                cities = AddressLoader.getCities(getContext(), newIndex, province);
                cityPicker.setAdapter(new PickerAdapter.ListPickerAdapter(cities));
                cityPicker.notifyDataSetChanged();
            }
        });
        // Both listeners are registered before this first refresh of the province column.
        provincePicker.notifyDataSetChanged();
    }

    /**
     * Returns province, city and district names in that order. Each column's selection must lie
     * within its list, so while the district list is empty this throws IndexOutOfBoundsException.
     */
    public String[] getCurrentSelection() {
        return new String[]{provinces.get(provincePicker.getCurrentSelection()), cities.get(cityPicker.getCurrentSelection()), districts.get(districtPicker.getCurrentSelection())};
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
