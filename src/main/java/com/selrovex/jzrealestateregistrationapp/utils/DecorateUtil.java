/*
 * Fills a caller-supplied LinearLayout with tappable link tiles built from HomePageModel entries.
 * Each method clears the container and inflates one layout per entry, setting its name and
 * sometimes an icon or remark. It wires a click to CommonBusinessUtil and packs the tiles into
 * horizontal rows of a fixed column count. The last row is padded with invisible copies so that
 * its tiles keep the same width as those in full rows. Three methods take their column count from
 * the first comma field of WhawkApplication.userInfoSave.homeLinkDisplaySetting; the others use a
 * fixed count. Methods keep no state between calls.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.HomePageModel;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.List;

/**
 * Holder of static builders only; each one rebuilds the whole content of the container it is
 * given, so calling one again replaces the tiles rather than appending to them.
 */
public class DecorateUtil {

    /**
     * 添加功能信息
     */
    public static void addFunctionInfo(final BaseActivity ctx, List<HomePageModel> funInfos, LinearLayout container) {
        // Padding is uneven: 15dp on the left, 7.5dp on the right and 5.5dp top and bottom.
        container.setPadding(NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 5.5f), NumberUtil.dip2px(ctx, 7.5f), NumberUtil.dip2px(ctx, 5.5f));
        View inflate;
        // Five columns are used when the display setting is blank or its first field is blank.
        float parts = 5;
        // The first comma field picks the column count and is clamped: below 2 becomes 2, 2 to 6
        // is kept, above 6 falls back to 3. For example "4,x" gives 4 columns, "1" gives 2 and "8"
        // gives 3.
        if (StringUtil.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting)
                && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting.split(",")[0])) {
            int partsTemp = StringUtil.toInt(WhawkApplication.userInfoSave.homeLinkDisplaySetting.split(",")[0]);
            if (partsTemp < 2) {
                parts = 2;
            } else if (partsTemp >= 2 && partsTemp <= 6) {
                parts = partsTemp;
            } else {
                parts = 3;
            }
        }
        // Clearing first means an empty list leaves just the one empty row added below.
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(ctx);
        // The third argument is the row's own weight inside the container, not a weight sum. Tile
        // widths come from each tile having width 0 and weight 1, so a row splits its width
        // equally among however many children it holds; this is why the last row is padded out.
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        // The same params object is shared by every row this method creates, so these margins
        // apply to all rows, including rows added later in the loop.
        LP_MM.setMargins(0, NumberUtil.dip2px(ctx, 7.5f), 0, NumberUtil.dip2px(ctx, 5.5f));
        // One params object is shared by every tile in the method, including the invisible
        // fillers.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        container.addView(layout);
        // i indexes the list while j is the 1-based tile position. A new row starts at positions
        // parts+1, 2*parts+1 and so on; with 5 columns that is j = 6 and j = 11.
        for (int i = 0, j = 1; i < funInfos.size(); i++, j++) {
            // The j > parts test skips j = 1, because the first row was already added before the
            // loop.
            if (j % (int) parts == 1 && j > (int) parts) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            // Only remainders of at least parts-1 get the 16dp right margin. With 5 columns, j = 4
            // gives 4 and sets 16dp, while j = 5 gives 0 and sets 0.
            if (j % (int) parts >= 1 && j % (int) parts >= (parts - 1)) {
                param.rightMargin = NumberUtil.dip2px(ctx, 16);
            } else {
                param.rightMargin = 0;
            }
            final HomePageModel obj = funInfos.get(i);
            // Inflating with a null root drops the layout_* attributes of the layout's root, so
            // the width and weight are set explicitly on the next line.
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_index_function, null);
            inflate.setLayoutParams(param);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            tv_name.setTextSize(13);
            // The URL goes through StringUtil.toString before loading, the same way the name does
            // above.
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            // obj is final so the listener captures this tile's own entry rather than a loop
            // variable.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Function tiles use jumpWebActivityByFunctionInfo, while every other tile in
                    // this class uses jumpWebActivity with true.
                    CommonBusinessUtil.getInstance().jumpWebActivityByFunctionInfo(ctx, obj);
                }
            });
            layout.addView(inflate);
            // After the last entry, the current row is topped up to parts children. For example, 7
            // entries with 5 columns leave 2 in the second row, so 3 fillers are added. INVISIBLE
            // keeps each filler's space, which GONE would not.
            if (i == funInfos.size() - 1) {
                int count = layout.getChildCount();
                for (int m = 0; m < (int) parts - count; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_index_function, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

    /**
     * 添加我的业务
     */
    public static void addMyBusiness(final BaseActivity ctx, List<HomePageModel> myBusiness, LinearLayout container) {
        // The layout is a fixed 4-column grid; this method does not read the display setting.
        container.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 15));
        View inflate;
        float parts = 4;
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        LP_MM.setMargins(0, NumberUtil.dip2px(ctx, 6), 0, 0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        container.addView(layout);
        for (int i = 0, j = 1; i < myBusiness.size(); i++, j++) {
            if (j % (int) parts == 1 && j > (int) parts) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            final HomePageModel obj = myBusiness.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_mybusiness, null);
            inflate.setLayoutParams(param);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the web page for this entry through jumpWebActivity with
                    // true.
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            layout.addView(inflate);
            if (i == myBusiness.size() - 1) {
                int count = layout.getChildCount();
                for (int m = 0; m < (int) parts - count; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_mybusiness, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

    /*添加地产认证*/
    public static void addEstateCertify(final BaseActivity ctx, List<HomePageModel> estateCertify, LinearLayout container) {
        container.setPadding(0, 0, 0, 0);
        View inflate;
        // The layout is 2 columns, with a 0.5dp divider line between rows and another between the
        // two tiles of a row.
        float parts = 2;
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        LP_MM.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // The horizontal divider runs the full width at 0.5dp high and goes between rows.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NumberUtil.dip2px(ctx, 0.5f));
        // The vertical divider is 0.5dp wide with 15dp on each side and has no weight, so the two
        // tiles share the width that remains.
        LinearLayout.LayoutParams rightLineParam = new LinearLayout.LayoutParams(NumberUtil.dip2px(ctx, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
        rightLineParam.setMargins(NumberUtil.dip2px(ctx, 15), 0, NumberUtil.dip2px(ctx, 15), 0);
        container.addView(layout);
        for (int i = 0, j = 1; i < estateCertify.size(); i++, j++) {
            // Before each new row, a light grey horizontal line is added to the container so that
            // it sits between the rows.
            if (j % (int) parts == 1 && j > (int) parts) {
                View view = new View(ctx);
                view.setBackgroundColor(Color.parseColor("#f3f3f3"));
                view.setLayoutParams(lineParam);
                container.addView(view);
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                container.addView(layout);
            }
            final HomePageModel obj = estateCertify.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_estate_certify, null);
            inflate.setLayoutParams(param);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            TextView tv_remark = inflate.findViewById(R.id.remark);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            tv_remark.setText(StringUtil.toString(obj.getRemark()));
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            layout.addView(inflate);
            // Each even index (the left column) is followed by a vertical divider, so a full row
            // holds three children: tile, divider, tile.
            if (i % 2 == 0) {
                View view = new View(ctx);
                view.setBackgroundColor(Color.parseColor("#f3f3f3"));
                view.setLayoutParams(rightLineParam);
                layout.addView(view);
            }
            if (i == estateCertify.size() - 1) {
                int count = layout.getChildCount();
                // The +1 accounts for the divider child. With 3 entries the last row holds tile
                // and divider, giving count 2 and 2-2+1 = 1 filler. A full last row gives count 3
                // and 2-3+1 = 0 fillers.
                for (int m = 0; m < (int) parts - count + 1; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_estate_certify, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

    /**
     * 添加房源查询
     */
    public static void addCheckInSearch(final BaseActivity ctx, List<HomePageModel> checkInSearch, LinearLayout container) {
        // This method follows the same pattern as the function grid: the column count comes from
        // the display setting, and tiles have no right margin.
        container.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        View inflate;
        float parts = 5;
        if (StringUtil.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting)
                && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting.split(",")[0])) {
            int partsTemp = StringUtil.toInt(WhawkApplication.userInfoSave.homeLinkDisplaySetting.split(",")[0]);
            if (partsTemp < 2) {
                parts = 2;
            } else if (partsTemp >= 2 && partsTemp <= 6) {
                parts = partsTemp;
            } else {
                parts = 3;
            }
        }
        // An empty list leaves one empty row in the container.
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        LP_MM.setMargins(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        container.addView(layout);
        for (int i = 0, j = 1; i < checkInSearch.size(); i++, j++) {
            // New rows start at the same positions as in the function grid, for example j = 6 and
            // 11 with 5 columns.
            if (j % (int) parts == 1 && j > (int) parts) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            final HomePageModel obj = checkInSearch.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_checkin_search, null);
            inflate.setLayoutParams(param);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the web page for this entry through jumpWebActivity with
                    // true.
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            layout.addView(inflate);
            // The last row is padded with invisible tiles to the column count, as in the other
            // grids.
            if (i == checkInSearch.size() - 1) {
                int count = layout.getChildCount();
                for (int m = 0; m < (int) parts - count; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_checkin_search, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

    /*添加更多服务*/
    public static void addMoreService(final BaseActivity ctx, List<HomePageModel> moreService, LinearLayout container) {
        // Entries are stacked directly in the container, one per line with no row grouping. The
        // container's padding is left as it was.
        View inflate;
        container.removeAllViews();
        for (int i = 0; i < moreService.size(); i++) {
            final HomePageModel obj = moreService.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_more_service, null);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            TextView tv_remark = inflate.findViewById(R.id.remark);
            View v_bottomLine = inflate.findViewById(R.id.bottom_line);
            // Each entry except the last shows its bottom separator line. With a single entry, no
            // separator is shown.
            v_bottomLine.setVisibility(i < moreService.size() - 1 ? View.VISIBLE : View.GONE);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            tv_remark.setText(StringUtil.toString(obj.getRemark()));
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            container.addView(inflate);
        }
    }

    /*添加我的查勘*/
    public static void addMyCheckIn(final BaseActivity ctx, List<HomePageModel> myCheckIn, LinearLayout container) {
        container.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        View inflate;
        // The layout is a fixed 2-column grid.
        float parts = 2;
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        // The 12dp left margin on each row, together with each tile's 12dp right margin below,
        // gives equal 12dp gaps at both edges and between the columns.
        LP_MM.setMargins(NumberUtil.dip2px(ctx, 12), NumberUtil.dip2px(ctx, 4), 0, NumberUtil.dip2px(ctx, 4));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(0, 0, NumberUtil.dip2px(ctx, 12), 0);
        container.addView(layout);
        for (int i = 0, j = 1; i < myCheckIn.size(); i++, j++) {
            if (j % (int) parts == 1 && j > (int) parts) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            final HomePageModel obj = myCheckIn.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_my_checkin, null);
            inflate.setLayoutParams(param);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            layout.addView(inflate);
            if (i == myCheckIn.size() - 1) {
                int count = layout.getChildCount();
                // With an odd entry count, the last row gets one invisible filler so that the lone
                // tile keeps half the width.
                for (int m = 0; m < (int) parts - count; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_my_checkin, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

    /*添加我的搜索*/
    public static void addMySearch(final BaseActivity ctx, List<HomePageModel> mySearch, LinearLayout container) {
        container.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        View inflate;
        // The column count is read and clamped from the display setting exactly as in the function
        // grid.
        float parts = 5;
        if (StringUtil.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting)
                && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.homeLinkDisplaySetting.split(",")[0])) {
            int partsTemp = StringUtil.toInt(WhawkApplication.userInfoSave.homeLinkDisplaySetting.split(",")[0]);
            if (partsTemp < 2) {
                parts = 2;
            } else if (partsTemp >= 2 && partsTemp <= 6) {
                parts = partsTemp;
            } else {
                parts = 3;
            }
        }
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        // The 15dp left margin on each row pairs with each tile's 15dp right margin, so the edges
        // and gaps match.
        LP_MM.setMargins(NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(0, 0, NumberUtil.dip2px(ctx, 15), 0);
        container.addView(layout);
        for (int i = 0, j = 1; i < mySearch.size(); i++, j++) {
            if (j % (int) parts == 1 && j > (int) parts) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            final HomePageModel obj = mySearch.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_my_search, null);
            // Backgrounds are picked by quotient and remainder of j. With 5 columns, j = 1 to 3
            // get border1 to border3, j = 4 and 5 get none, j = 6 to 8 get border4 to border6, and
            // j = 9 onward get none. Tiles that get none keep the background from the inflated
            // layout.
            if (j / (int) parts == 0) {
                if (j % (int) parts == 1) {
                    inflate.setBackgroundResource(R.drawable.my_checkin_border1);
                } else if (j % (int) parts == 2) {
                    inflate.setBackgroundResource(R.drawable.my_checkin_border2);
                } else if (j % (int) parts == 3) {
                    inflate.setBackgroundResource(R.drawable.my_checkin_border3);
                }
            } else if (j / (int) parts == 1) {
                if (j % (int) parts == 1) {
                    inflate.setBackgroundResource(R.drawable.my_checkin_border4);
                } else if (j % (int) parts == 2) {
                    inflate.setBackgroundResource(R.drawable.my_checkin_border5);
                } else if (j % (int) parts == 3) {
                    inflate.setBackgroundResource(R.drawable.my_checkin_border6);
                }
            }
            inflate.setLayoutParams(param);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the web page for this entry through jumpWebActivity with
                    // true.
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            layout.addView(inflate);
            // Fillers are inflated without any border background and stay invisible.
            if (i == mySearch.size() - 1) {
                int count = layout.getChildCount();
                for (int m = 0; m < (int) parts - count; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_my_search, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

    /*添加其他服务*/
    public static void addOtherService(final BaseActivity ctx, List<HomePageModel> otherService, LinearLayout container) {
        container.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        View inflate;
        // Entries after the first are laid out in 2 columns.
        float parts = 2;
        container.removeAllViews();
        // The list must hold at least one entry, since get(0) on an empty list throws. The first
        // entry becomes a full-width header tile.
        final HomePageModel otherServiceObj = otherService.get(0);
        // This removes the header entry from the caller's own list. Passing the same list again
        // would drop one more entry each time.
        otherService.remove(0);
        LinearLayout.LayoutParams LP_MM1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The header has 15dp margins on both sides and 6dp above and below, and takes the full
        // width with no weight.
        LP_MM1.setMargins(NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 6), NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 6));
        // The header tile keeps its icons view visible and loads no image.
        inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_other_service, null);
        inflate.setLayoutParams(LP_MM1);
        TextView tv_nameOnly = inflate.findViewById(R.id.name);
        tv_nameOnly.setText(StringUtil.toString(otherServiceObj.getDisplayLinkName()));
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonBusinessUtil.getInstance().jumpWebActivity(ctx, otherServiceObj, true);
            }
        });
        container.addView(inflate);
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        LP_MM.setMargins(NumberUtil.dip2px(ctx, 15), NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(0, 0, NumberUtil.dip2px(ctx, 15), 0);
        container.addView(layout);
        // Positions restart at 1 for the remaining entries, so the grid starts right after the
        // header.
        for (int i = 0, j = 1; i < otherService.size(); i++, j++) {
            if (j % (int) parts == 1 && j > (int) parts) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            final HomePageModel obj = otherService.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_other_service, null);
            inflate.setLayoutParams(param);
            // Grid tiles hide the icons view, and no image is loaded for them.
            ImageView iv_icons = inflate.findViewById(R.id.icons);
            iv_icons.setVisibility(View.GONE);
            TextView tv_name = inflate.findViewById(R.id.name);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            layout.addView(inflate);
            // After the last remaining entry, the row is padded to 2 tiles. If only the header
            // entry was given, the loop never runs and an empty row follows the header.
            if (i == otherService.size() - 1) {
                int count = layout.getChildCount();
                for (int m = 0; m < (int) parts - count; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_other_service, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

    /*添加随手查勘指南*/
    public static void addCheckInGuide(final BaseActivity ctx, List<HomePageModel> checkInGuide, LinearLayout container) {
        container.setPadding(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        View inflate;
        // The layout is a fixed 3-column grid.
        float parts = 3;
        container.removeAllViews();
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams LP_MM = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, parts);
        layout.setLayoutParams(LP_MM);
        LP_MM.setMargins(0, NumberUtil.dip2px(ctx, 6), 0, NumberUtil.dip2px(ctx, 6));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        container.addView(layout);
        for (int i = 0, j = 1; i < checkInGuide.size(); i++, j++) {
            if (j % (int) parts == 1 && j > (int) parts) {
                layout = new LinearLayout(ctx);
                layout.setLayoutParams(LP_MM);
                container.addView(layout);
            }
            final HomePageModel obj = checkInGuide.get(i);
            inflate = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_checkin_guide, null);
            inflate.setLayoutParams(param);
            ImageView iv_ico = inflate.findViewById(R.id.ico);
            TextView tv_name = inflate.findViewById(R.id.name);
            tv_name.setText(StringUtil.toString(obj.getDisplayLinkName()));
            ImageUtil.simpleLoadImage(ctx, StringUtil.toString(obj.getPictureUrl()), iv_ico, ImageUtil.ImageType.ImageTypeNormal);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity(ctx, obj, true);
                }
            });
            layout.addView(inflate);
            if (i == checkInGuide.size() - 1) {
                int count = layout.getChildCount();
                // For example, 4 entries leave 1 tile in the second row, so 2 invisible fillers
                // are added.
                for (int m = 0; m < (int) parts - count; m++) {
                    View inflateTemp = LayoutInflater.from(ctx).inflate(R.layout.ad_tab11_checkin_guide, null);
                    inflateTemp.setLayoutParams(param);
                    inflateTemp.setVisibility(View.INVISIBLE);
                    layout.addView(inflateTemp);
                }
            }
        }
    }

}
