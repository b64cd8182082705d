/*
 * Lets the user choose a province, city and region from three linked pickers, filled with address
 * data fetched when the dialog is created. Each picker shows names, while its value is an index
 * into the matching nested list: the province index picks the city list, and the city index picks
 * the region list. Changing the province rebuilds cities and then regions from index 0; changing
 * the city rebuilds regions. getSelection turns the three indexes back into the chosen objects,
 * which is also what getResult returns.
 */
package com.welranex.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.fentefen.AddressData;
import com.welranex.app.R;
import com.welranex.app.api.UserApi;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.dialog.base.ConfirmDialog;
import com.welranex.app.view.QNumberPicker;

import java.util.List;

public class AreaPickerDialog extends ConfirmDialog {

    private QNumberPicker cityPicker;
    private QNumberPicker regionPicker;
    private QNumberPicker provincePicker;
    private AddressData addressData;

    /**
     * Immutable result. Every field is null when the address data has not arrived yet.
     */
    public static class AreaSelection {
        public final AddressData data;
        public final AddressData.P province;
        public final AddressData.P.C city;
        public final AddressData.P.C.A region;

        public AreaSelection(AddressData data, AddressData.P province, AddressData.P.C city, AddressData.P.C.A region) {
            this.data = data;
            this.province = province;
            this.city = city;
            this.region = region;
        }
    }

    public AreaPickerDialog(Context context) {
        super(context);
    }

    public AreaSelection getSelection() {
        AreaSelection areaSelection;
        // Until the request returns, addressData is null, and an all-null selection is returned
        // instead of indexing the lists.
        if (addressData == null)
            areaSelection = new AreaSelection(null, null, null, null);
        else {
            // Picker values are list indexes: province 2, city 0 and region 3 read
            // list(2).list(0).list(3).
            AddressData.P.C.A region = addressData.list.get(provincePicker.getValue()).list.get(cityPicker.getValue()).list.get(regionPicker.getValue());
            AddressData.P.C city = addressData.list.get(provincePicker.getValue()).list.get(cityPicker.getValue());
            AddressData.P province = addressData.list.get(provincePicker.getValue());
            areaSelection = new AreaSelection(addressData, province, city, region);
        }
        return areaSelection;
    }

    @Override
    public Object getResult() {
        return getSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_area);

        cityPicker = (QNumberPicker) findViewById(R.id.dp_city);
        regionPicker = (QNumberPicker) findViewById(R.id.dp_region);
        provincePicker = (QNumberPicker) findViewById(R.id.dp_provice);
        // Blocking descendant focus keeps the pickers' text fields from taking focus and raising
        // the keyboard, so values change only by scrolling.
        cityPicker.setDescendantFocusability(QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        regionPicker.setDescendantFocusability(QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setDescendantFocusability(QNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRegions(newVal);
            }
        });
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities(newVal);
            }
        });
        // Without wrapping, scrolling stops at the first and last entry instead of cycling round.
        cityPicker.setWrapSelectorWheel(false);
        regionPicker.setWrapSelectorWheel(false);
        provincePicker.setWrapSelectorWheel(false);

        // The pickers stay empty until this callback binds data; only success is handled here.
        UserApi.getAddress(new ResponseHandler<AddressData>() {
            @Override
            public void onSuccess(LoadResult<AddressData> loadResult) {
                bindData(loadResult.data);
            }
        });
    }

    /**
     * Stores the data, sets the province range and labels, then cascades into cities and regions
     * for province 0.
     */
    private void bindData(AddressData data) {
        addressData = data;
        provincePicker.setMinValue(0);
        cityPicker.setMinValue(0);
        regionPicker.setMinValue(0);

        String[] provinces = new String[data.list.size()];
        for (int i = 0; i < provinces.length; i++) {
            provinces[i] = data.list.get(i).name;
        }

        // The maximum is the count minus one because values are zero-based indexes; five provinces
        // give the range 0 to 4.
        provincePicker.setMaxValue(provinces.length - 1);
        provincePicker.setDisplayedValues(provinces);
        updateCities(0);
    }

    /**
     * Fills the region picker for the city at position within the currently selected province.
     */
    private void updateRegions(int position) {
        // A city index beyond the current province's list is skipped, leaving the region picker as
        // it was.
        if (addressData.list.get(provincePicker.getValue()).list.size() <= position) {
            return;
        }

        List<AddressData.P.C.A> regions = addressData.list.get(provincePicker.getValue()).list.get(position).list;
        String[] regionArray = new String[regions.size()];
        for (int i = 0; i < regionArray.length; i++) {
            regionArray[i] = regions.get(i).name;
        }


        // The value is reset to the first entry and the old labels are cleared before the range
        // changes, so the picker never pairs labels with a range of a different length. The new
        // labels go in once the maximum matches them.
        regionPicker.setValue(0);
        regionPicker.setDisplayedValues(null);
        regionPicker.setMaxValue(regionArray.length - 1);
        regionPicker.setDisplayedValues(regionArray);
    }

    // 省变化
    private void updateCities(int position) {
        // An out-of-range province index is ignored, leaving both lower pickers unchanged.
        if (addressData.list.size() <= position) {
            return;
        }

        List<AddressData.P.C> cities = addressData.list.get(position).list;
        String[] cityArray = new String[cities.size()];
        for (int i = 0; i < cityArray.length; i++) {
            cityArray[i] = cities.get(i).name;
        }

        cityPicker.setValue(0);
        cityPicker.setDisplayedValues(null);
        cityPicker.setMaxValue(cityArray.length - 1);
        cityPicker.setDisplayedValues(cityArray);

        // Regions must match the city now at index 0, so they are rebuilt right after the city
        // list.
        updateRegions(0);
    }
}
