/*
 * A three-level camera settings menu built from three horizontal RecyclerViews: shooting mode, the
 * effect to adjust (ISO, shutter time, exposure compensation, white balance), and that effect's
 * values. setData fills the mode row and all four value lists from an OptionInfo and marks the
 * current value of each. Picking an effect swaps the third row to that effect's list and routes
 * clicks on it to the matching listener callback. The AUTO mode hides the lower two rows. Value
 * rows only report taps; their marked value changes only when setData runs again.
 */
package com.drarenia.library.kkcamera.view.cascade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.entity.OptionInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 参数
 *
 * 一级：模式
 * {AUTO,手动模式,快门优先,ISO优先}
 *
 * 二级：效果
 * {ISO,快门,曝光补偿,白平衡}
 *
 * 三级：参数
 * {Auto,ISO数值}
 * {Auto,快门时间数值}
 * {曝光补偿数值}
 * {白平衡数值}
 *
 */
public class CascadeMenu extends LinearLayoutCompat {
    //模式选项列表
    private List<MenuOption> modes;

    //ISO选项列表
    private List<MenuOption> isos;
    //快门时间选项列表
    private List<MenuOption> shutterSpeeds;
    //曝光补偿选项列表
    private List<MenuOption> exposureCompensations;
    //白平衡选项列表
    private List<MenuOption> whiteBalances;

    //ISO选项
    private MenuOption iso;
    //快门时间选项
    private MenuOption shutterSpeed;
    //曝光补偿选项
    private MenuOption exposureCompensation;
    //白平衡选项
    private MenuOption whiteBalance;

    private RecyclerView modeRecyclerView;
    private CascadeMenuRecyclerAdapter modeRecyclerAdapter;

    private RecyclerView effectRecyclerView;
    private CascadeMenuRecyclerAdapter effectRecyclerAdapter;

    private RecyclerView effectOptionRecyclerView;
    private CascadeMenuRecyclerAdapter effectOptionRecyclerAdapter;
    /**
     * Kept in a field so setEffectOptionView can scroll the third row to the marked value.
     */
    private LinearLayoutManager effectOptionLinearLayoutManager;

    /**
     * Null until setOnCascadeMenuListener is called, and every callback site checks for null, so
     * events before then are dropped.
     */
    private OnCascadeMenuListener mOnCascadeMenuListener;

    /**
     * onModeSelected gets the option object and fires both on a tap and when setData applies the
     * current mode, while onModeClick and the four value callbacks get only the value string and
     * fire only on taps.
     */
    public interface OnCascadeMenuListener{
        void onModeSelected(MenuOption mode);

        void onModeClick(String mode);

        void onISOClick(String iso);

        void onSSClick(String ss);

        void onECClick(String ec);

        void onWBClick(String wb);
    }

    public CascadeMenu(@NonNull Context context) {
        super(context);
        // Each constructor runs these steps in this order, because setView needs both the adapters
        // made in initData and the views found in initView.
        initData(context);
        initView(context);
        setView(context);
    }

    public CascadeMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initData(context);
        initView(context);
        setView(context);
    }

    public CascadeMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
        initView(context);
        setView(context);
    }

    /**
     * Creates the lists and all three adapters; the effect row is filled here since its four
     * entries never change, while the modes and value lists stay empty until setData.
     */
    private void initData(Context context){
        modes = new ArrayList<>();

        isos = new ArrayList<>();
        shutterSpeeds = new ArrayList<>();
        exposureCompensations = new ArrayList<>();
        whiteBalances = new ArrayList<>();

        //一级：模式
        modeRecyclerAdapter = new CascadeMenuRecyclerAdapter();
        //二级：效果
        effectRecyclerAdapter = new CascadeMenuRecyclerAdapter();
        List<MenuOption> effects = new ArrayList<>();

        // Effects 1 to 4 all map to an option, so the effect row always holds four entries.
        for(int i=1;i<5;i++){
            MenuOption option = getEffectMenuOption(i);
            if(option != null){
                effects.add(option);
            }
        }
        //默认选中ISO
        effectRecyclerAdapter.setNewData(effects,getEffectMenuOption(1));
        //三级：参数
        effectOptionRecyclerAdapter = new CascadeMenuRecyclerAdapter();
    }

    private void initView(Context context){
        setOrientation(LinearLayoutCompat.VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this as root attaches the layout's content to the menu itself.
        View view = LayoutInflater.from(context).inflate(R.layout.kkcamera_view_cascade_menu,this);

        // setView uses all three views right away, so the layout has to provide each of these ids.
        modeRecyclerView = view.findViewById(R.id.mode_recyclerView);
        effectRecyclerView = view.findViewById(R.id.effect_recyclerView);
        effectOptionRecyclerView = view.findViewById(R.id.effectOption_recyclerView);
    }

    private void setView(Context context){
        modeRecyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        modeRecyclerView.setAdapter(modeRecyclerAdapter);
        // A mode tap marks the mode, shows or hides the lower rows, then reports both the option
        // and its value string.
        modeRecyclerAdapter.setOnItemClickListener((option,position)->{
            modeRecyclerAdapter.select(option);

            setEffectViewVisibility(option);

            if(mOnCascadeMenuListener != null){
                mOnCascadeMenuListener.onModeSelected(option);
                mOnCascadeMenuListener.onModeClick(option.getValue());
            }
        });

        effectRecyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        effectRecyclerView.setAdapter(effectRecyclerAdapter);
        // An effect tap marks the effect and rebuilds the third row for it, which also replaces
        // that row's click listener.
        effectRecyclerAdapter.setOnItemClickListener((option,position)->{
            effectRecyclerAdapter.select(option);

            setEffectOptionView(option);
        });

        effectOptionLinearLayoutManager = new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false);
        effectOptionRecyclerView.setLayoutManager(effectOptionLinearLayoutManager);
        effectOptionRecyclerView.setAdapter(effectOptionRecyclerAdapter);
    }

    public void setData(OptionInfo optionInfo){
        //ISO选项
        iso = getISOMenuOption(optionInfo.getIso());
        //快门时间选项
        shutterSpeed = getSSMenuOption(optionInfo.getShutterSpeed());
        //曝光补偿选项
        exposureCompensation = getECMenuOption(optionInfo.getExposureCompensation());
        //白平衡
        whiteBalance = getWBMenuOption(optionInfo.getWhiteBalance());

        //一级：模式
        modes.clear();
        //模式选项列表
        int[] exposureProgramSupport = optionInfo.getExposureProgramSupport();
        // Supported modes other than 1, 2, 4 and 9 have no option and are left out of the row.
        for(int mode : exposureProgramSupport){
            MenuOption option = getModeMenuOption(mode);
            if(option != null){
                modes.add(option);
            }
        }

        //模式选项MenuOption
        MenuOption modeMenuOption = getModeMenuOption(optionInfo.getExposureProgram());
        //显示模式的选项, AUTO模式下隐藏效果的选项
        modeRecyclerAdapter.setNewData(modes,modeMenuOption);

        // If the current mode has no option, modeMenuOption is null: no mode is marked, the lower
        // rows stay visible and onModeSelected receives null.
        setEffectViewVisibility(modeMenuOption);

        // setData reports the mode only through onModeSelected and never through onModeClick.
        if(mOnCascadeMenuListener != null){
            mOnCascadeMenuListener.onModeSelected(modeMenuOption);
        }

        //三级：参数
        //ISO选项列表
        isos.clear();
        long[] isoSupport = optionInfo.getIsoSupport();
        // Every ISO value is kept, and 0 becomes the auto entry.
        for(int i=0;i<isoSupport.length;i++){
            isos.add(getISOMenuOption(isoSupport[i]));
        }

        //快门时间选项列表
        shutterSpeeds.clear();
        float[] shutterSpeedSupport = optionInfo.getShutterSpeedSupport();
        // 0 is the auto entry and 0.00125 is 1/800, so for example 0.001 (1/1000) is dropped and
        // 0.002 (1/500) is kept.
        for(int i=0;i<shutterSpeedSupport.length;i++){
            //只保留auto和不短于0.00125的快门时间
            if(shutterSpeedSupport[i] == 0 || shutterSpeedSupport[i] >= 0.00125){
                shutterSpeeds.add(getSSMenuOption(shutterSpeedSupport[i]));
            }
        }

        //曝光补偿选项列表
        exposureCompensations.clear();
        float[] exposureCompensationSupport = optionInfo.getExposureCompensationSupport();
        for(int i=0;i<exposureCompensationSupport.length;i++){
            exposureCompensations.add(getECMenuOption(exposureCompensationSupport[i]));
        }

        //白平衡选项列表
        whiteBalances.clear();
        String[] whiteBalanceSupport = optionInfo.getWhiteBalanceSupport();
        for(int i=0;i<whiteBalanceSupport.length;i++){
            whiteBalances.add(getWBMenuOption(whiteBalanceSupport[i]));
        }

        // The lists above were cleared and refilled in place, so this rebuilds the third row for
        // the still-marked effect (ISO by default) and notifies the adapter.
        setEffectOptionView(effectRecyclerAdapter.getItemSelected());
    }

    /**
     * Value "2" is AUTO in getModeMenuOption. In AUTO both the effect level and the parameter
     * level are hidden. A mode without an option (null) shows them.
     */
    private void setEffectViewVisibility(MenuOption option){
        //AUTO模式下隐藏效果和参数
        if(option != null && "2".equals(option.getValue())){
            // Both lower rows go together, because the value row belongs to the hidden effect row.
            effectRecyclerView.setVisibility(GONE);
            effectOptionRecyclerView.setVisibility(GONE);
        }else{
            effectRecyclerView.setVisibility(VISIBLE);
            effectOptionRecyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * The value keeps the mode code as a string, e.g. 4 gives the shutter-priority option with
     * value "4"; codes not listed return null.
     */
    private MenuOption getModeMenuOption(int mode){
        MenuOption menuOption = null;
        switch (mode){
            case 1:
                menuOption = new MenuOption("手动模式",mode+"");
                break;
            case 2:
                menuOption = new MenuOption("AUTO",mode+"");
                break;
            case 4:
                menuOption = new MenuOption("快门优先",mode+"");
                break;
            case 9:
                menuOption = new MenuOption("ISO优先",mode+"");
                break;
        }

        return menuOption;
    }

    /**
     * The values "1" to "4" made here are what setEffectOptionView branches on.
     */
    private MenuOption getEffectMenuOption(int effect){
        MenuOption menuOption = null;
        switch (effect){
            case 1:
                menuOption = new MenuOption("ISO",effect+"");
                break;
            case 2:
                menuOption = new MenuOption("快门时间",effect+"");
                break;
            case 3:
                menuOption = new MenuOption("曝光补偿",effect+"");
                break;
            case 4:
                menuOption = new MenuOption("白平衡",effect+"");
                break;
        }

        return menuOption;
    }

    /**
     * For non-zero values the name and value are the same digits, e.g. 400 gives ("400","400").
     */
    private MenuOption getISOMenuOption(long value){
        String valueStr = "auto";
        if(value != 0){
            valueStr = value + "";
        }
        return new MenuOption(valueStr,value+"");
    }

    //ss:shutter_speed
    private MenuOption getSSMenuOption(float value){
        // Worked values: 0.02 becomes 1/50.0 and then "1/50", 0.3 becomes "1/3.3", 2.0 becomes
        // "2", and 2.5 stays "2.5". The value field is always the raw float string, so matching
        // never depends on the display text.
        String valueStr = "auto";
        if(value != 0){
            valueStr = value+"";

            if(value < 1){
                //格式化为1/50等格式
                valueStr = "1/" + new DecimalFormat("0.0").format((1/value));
            }

            // Strips a trailing ".0" from either form, e.g. "1/50.0" or "2.0".
            if(valueStr.endsWith(".0")){
                valueStr = valueStr.substring(0,valueStr.length()-2);
            }
        }

        return new MenuOption(valueStr,value+"");
    }

    private MenuOption getECMenuOption(float value){
        // Name and value are the same float string, e.g. -1.0f gives "-1.0".
        return new MenuOption(value+"",value+"");
    }

    private MenuOption getWBMenuOption(String value){
        return new MenuOption(value,value);
    }

    private void setEffectOptionView(MenuOption effect){
        // A null effect empties the row and drops its listener; an effect value outside "1" to "4"
        // leaves the row unchanged.
        if(effect == null){
            effectOptionRecyclerAdapter.setNewData(null,null);

            effectOptionRecyclerAdapter.setOnItemClickListener(null);
        } else if("1".equals(effect.getValue())){
            //ISO选项列表
            effectOptionRecyclerAdapter.setNewData(isos,iso);

            // Each branch installs a new listener that forwards the tapped value string to its own
            // callback, so the previous effect's callback stops receiving taps.
            effectOptionRecyclerAdapter.setOnItemClickListener((option,position)->{
                if(mOnCascadeMenuListener != null){
                    mOnCascadeMenuListener.onISOClick(option.getValue());
                }
            });
        } else if("2".equals(effect.getValue())){
            //快门时间选项列表
            effectOptionRecyclerAdapter.setNewData(shutterSpeeds,shutterSpeed);

            effectOptionRecyclerAdapter.setOnItemClickListener((option,position)->{
                if(mOnCascadeMenuListener != null){
                    mOnCascadeMenuListener.onSSClick(option.getValue());
                }
            });
        } else if("3".equals(effect.getValue())){
            //曝光补偿选项列表
            effectOptionRecyclerAdapter.setNewData(exposureCompensations,exposureCompensation);

            effectOptionRecyclerAdapter.setOnItemClickListener((option,position)->{
                if(mOnCascadeMenuListener != null){
                    mOnCascadeMenuListener.onECClick(option.getValue());
                }
            });
        } else if("4".equals(effect.getValue())){
            //白平衡选项列表
            effectOptionRecyclerAdapter.setNewData(whiteBalances,whiteBalance);

            effectOptionRecyclerAdapter.setOnItemClickListener((option,position)->{
                if(mOnCascadeMenuListener != null){
                    mOnCascadeMenuListener.onWBClick(option.getValue());
                }
            });
        }

        // A position of -1 means nothing is marked or the marked value is not in the list, so the
        // row keeps its current scroll.
        int position = effectOptionRecyclerAdapter.getItemPosition();
        if(position != -1){
            effectOptionLinearLayoutManager.scrollToPosition(position);
        }
    }

    /**
     * Set this before setData if the initial onModeSelected call is wanted, since setData reports
     * the mode only when a listener is already present.
     */
    public void setOnCascadeMenuListener(OnCascadeMenuListener listener){
        this.mOnCascadeMenuListener = listener;
    }
}
