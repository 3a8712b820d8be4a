/*
 * Settings row that inflates its own layout with an icon, title, optional sub text, description
 * and a trailing control: an arrow, an on/off switch image or an info text. Each constructor calls
 * initView, which finds the child views, wires the switch to toggle and applies XML attributes
 * when present. Callers then adjust text and trailing mode with the setters. The text setters
 * ignore null or empty input, so they cannot clear a value.
 */
package com.evrovan.haitao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.haitao.R;

public class SettingItemView extends LinearLayout {
    private ImageView iconView;
    private TextView titleText;
    private TextView descriptionText;
    private TextView subText;
    private TextView infoText;

    private ImageView enterMoreIcon;
    private ImageView switchView;
    private ImageView tipView;
    public SettingItemView(Context context) {
        super(context);
        initView(null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public interface SwitchChangeListener{
        public void onSwitched(boolean isOn);
    }

    /**
     * Called on every setSwitchState, whether it comes from a tap or from code.
     */
    SwitchChangeListener switchListener;
    public void setOnSwitchChange(SwitchChangeListener listener){
        switchListener = listener;
    }
    boolean switchOn;
    /**
     * The listener is notified before the image changes, and even when the state is unchanged:
     * calling setSwitchState(true) twice calls onSwitched(true) twice.
     */
    public void setSwitchState(boolean isOn){
        this.switchOn = isOn;
        if(switchListener!=null){
            switchListener.onSwitched(isOn);
        }
        if(isOn){
			switchView.setImageResource(R.drawable.switch_on);
        }else{
			switchView.setImageResource(R.drawable.switch_off);
        }
    }


    private void initView(AttributeSet attrs) {
        if (  getContext() != null){
            // Inflating with attach set to true adds the layout's views as children of this
            // LinearLayout.
            LayoutInflater.from(getContext()).inflate(R.layout.setting_item_view, this, true);

            iconView = (ImageView) findViewById(R.id.item_icon);
            titleText = (TextView) findViewById(R.id.item_text);
            subText =(TextView) findViewById(R.id.item_sub_text);
            descriptionText = (TextView) findViewById(R.id.item_description);
            enterMoreIcon = (ImageView) findViewById(R.id.enter_more);
            switchView = (ImageView) findViewById(R.id.setting_switch);
            tipView = (ImageView) findViewById(R.id.iv_tip);

            switchView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flip the stored flag, then reuse setSwitchState so taps and code both update
					// the image and notify the listener.
					switchOn = !switchOn;
					setSwitchState(switchOn);
				}
			});
            
            infoText = (TextView)findViewById(R.id.item_info);
            if (attrs != null) {
                // Attributes are read only when the view comes from XML; the one-argument
                // constructor keeps the layout's defaults.
                TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
                if (ta != null) {
                    Drawable drawable = ta.getDrawable(R.styleable.SettingItemView_itemIcon);
                    // A missing itemIcon attribute yields null, which clears the icon.
                    iconView.setImageDrawable(drawable);
                    
                    setText(ta.getText(R.styleable.SettingItemView_itemTitle));
                    setDescriptionText(ta.getText(R.styleable.SettingItemView_itemDescription));
                    setInfoText(ta.getText(R.styleable.SettingItemView_itemInfo));
                    
                    // Defaults to visible; false uses INVISIBLE so the row keeps its spacing.
                    if(ta.getBoolean(R.styleable.SettingItemView_itemDescriptionVisible, true)){
                    	descriptionText.setVisibility(View.VISIBLE);
                    }else{
                    	descriptionText.setVisibility(View.INVISIBLE);
                    }
                    // 0, the default, aligns the description right; any other value aligns it
                    // left.
                    if(ta.getInt(R.styleable.SettingItemView_itemDescriptionGravity, 0)==0){
                    	descriptionText.setGravity(Gravity.RIGHT);
                    }else{
                    	descriptionText.setGravity(Gravity.LEFT);
                    }
                    setSubText(ta.getText(R.styleable.SettingItemView_itemSubText));
                    // Runs after the visibility step, so mode 3 hides a description even when
                    // itemDescriptionVisible is true.
                    setTrailingMode(ta.getInt(R.styleable.SettingItemView_itemTrailingMode, 0));
                    // The TypedArray is recycled after its last read.
                    ta.recycle();
                }
            }
        }
    }

    /**
     * Chooses which trailing control shows; values outside 0 to 3 change nothing. Only mode 3
     * touches the description, and no mode shows it again, so mode 3 followed by mode 0 leaves it
     * hidden.
     */
    public void setTrailingMode(int mode){
    	switch (mode) {
		case 0://默认为右边箭头
			enterMoreIcon.setVisibility(View.VISIBLE);
			switchView.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
			break;
		case 1://右边开关
			enterMoreIcon.setVisibility(View.GONE);
			switchView.setVisibility(View.VISIBLE);
			infoText.setVisibility(View.GONE);
			break;
		case 2://右边info
			enterMoreIcon.setVisibility(View.GONE);
			switchView.setVisibility(View.GONE);
			infoText.setVisibility(View.VISIBLE);
			break;
		case 3://右边箭头，无description
			enterMoreIcon.setVisibility(View.VISIBLE);
			switchView.setVisibility(View.GONE);
			descriptionText.setVisibility(View.INVISIBLE);
			infoText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
    }
    
    public void setText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
        }
    }

    public void setTextColor(int color){
        titleText.setTextColor(color);
    }

    public void setSubText(CharSequence subText){
        // The first non-empty value makes the sub text VISIBLE; no setter hides it again.
        if (!TextUtils.isEmpty(subText)) {
            this.subText.setText(subText);
            this.subText.setVisibility(VISIBLE);
        }
    }
    
    public void setDescriptionText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            descriptionText.setText(text);
        }
    }
    
    public void setInfoText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
        	infoText.setText(text);
        }
    }
    /**
     * Uses GONE rather than INVISIBLE, so a hidden tip frees its space.
     */
    public void setTipVisible(boolean showed){
        tipView.setVisibility(showed ? VISIBLE : GONE);
    }
    public void setIcon(int res) {
        iconView.setImageResource(res);
    }

    /**
     * Unlike setTrailingMode, this leaves infoText and the description as they are.
     */
    public void setEnterMoreOrSwitch(boolean isEnterMore) {
        if (isEnterMore) {
            enterMoreIcon.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.GONE);
        } else {
            switchView.setVisibility(View.VISIBLE);
            enterMoreIcon.setVisibility(View.GONE);
        }
    }

    public void setEnterMoreIcon(int res) {
        if (enterMoreIcon != null) {
            enterMoreIcon.setImageResource(res);
        }
    }
}
