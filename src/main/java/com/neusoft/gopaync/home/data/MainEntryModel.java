/*
 * Describes one home menu or entry button. It holds display text, an icon code, event type and
 * content, an order number and a city id, plus headerId and checked, which Jackson leaves out of
 * JSON. The adapters read the title, subtitle and icon drawable to draw a cell, and pass the event
 * fields on when the cell is tapped. getIconResId turns the stored icon code into a drawable
 * resource. compare matches two entries on title, icon and event content only, and clone makes a
 * field-by-field copy.
 */
package com.neusoft.gopaync.home.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;

import java.io.Serializable;

/**
 * @ClassName MainEntryModel
 */
public class MainEntryModel implements Serializable,Cloneable {

    private static final long serialVersionUID = 1239367483949873457L;

    private String id;
    // 标题
    private String title;
    // 副标题
    private String subtitle;
    // 图标
    private String icon;
    private String domains;
    // 事件内容
    private String eventContent;
    // 事件类别
    private String eventType;
    // 顺序
    private int orders;
    // 城市ID
    private Long cityId;
    
    @JsonIgnore
    private long headerId;
    /**
     * Also skipped by Jackson, so a deserialized entry always starts unchecked.
     */
    @JsonIgnore
    private boolean checked=false;
    
    /**
     * Leaves every field at its default: null strings, null cityId, 0 for orders and headerId,
     * false for checked.
     */
    public MainEntryModel() {}

    /**
     * The context is used only to read the current city id. The id is left null.
     */
    public MainEntryModel(Context context, String title, String subtitle, String icon, String domains,
                          String eventContent, String eventType, int orders) {

        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.domains = domains;
        this.eventContent = eventContent;
        this.eventType = eventType;
        this.orders = orders;
        // The city id is captured once, at construction, so a later change in CityPrefs does not
        // update an existing entry.
        this.cityId = Long.valueOf(CityPrefs.getCityId(context));
    }
    
       /**
        * 
        * @MethodName: compare
        * @Description: 比较标题、图标和事件内容
        */
	   public boolean compare(MainEntryModel model){
		   
		   // Only title, icon and event content take part. For example, two entries that differ
		   // only in subtitle or order compare as true. This entry's three fields must be non-null
		   // and model must be non-null, since equals is called on this entry's fields and the
		   // getters are called on model.
		   if(this.title.equals(model.getTitle()) && 
				   this.icon.equals(model.getIcon()) && 
				   	this.eventContent.equals(model.getEventContent())){
			   return true;
		   }
		   return false;
	   }
	   
	   /**
	    * Object.clone copies every field one by one, so the String and Long references are shared
	    * with the original. Because the class implements Cloneable, super.clone does not throw
	    * here and the result is not null.
	    */
	   public Object clone() {
		   MainEntryModel o = null;
			try {
				o = (MainEntryModel) super.clone();
			} catch( CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return o;
		}
		
    /**
     * 根据 icon 的内置名称，将其转为 应用中实际可使用的值，
     */

    public int getIconResId() {

        // 默认图标
        int resId = R.drawable.ico_homemenu_default;

        // 图标为空
        if (StringUtils2.isEmpty(icon)) {
            // A null or empty icon code gets the default drawable.
            return resId;
        }
        // Codes match exact strings. For example, "5" gives ico_homemenu_005, but "05" or "10"
        // match no case and keep the default set above. "999" names the default explicitly.
        switch (icon) {
            case "0":
                resId = R.drawable.ico_homemenu_more;
                break;
            case "2":
                resId = R.drawable.ico_homemenu_002;
                break;
            case "3":
                resId = R.drawable.ico_homemenu_003;
                break;
            case "1":
                resId = R.drawable.ico_homemenu_001;
                break;
            case "4":
                resId = R.drawable.ico_homemenu_004;
                break;
            case "5":
                resId = R.drawable.ico_homemenu_005;
                break;
            case "6":
                resId = R.drawable.ico_homemenu_006;
                break;
            case "7":
                resId = R.drawable.ico_homemenu_007;
                break;
            case "8":
                resId = R.drawable.ico_homemenu_008;
                break;
            case "9":
                resId = R.drawable.ico_homemenu_009;
                break;
            case "20":
                resId = R.drawable.ico_homemenu_020;
                break;
            case "21":
                resId = R.drawable.ico_homemenu_021;
                break;
            case "22":
                resId = R.drawable.ico_homemenu_022;
                break;
            case "23":
                resId = R.drawable.ico_homemenu_023;
                break;
            case "24":
                resId = R.drawable.ico_homemenu_024;
                break;
            case "25":
                resId = R.drawable.ico_homemenu_025;
                break;
            case "26":
                resId = R.drawable.ico_homemenu_026;
                break;
            case "27":
                resId = R.drawable.ico_homemenu_027;
                break;
            case "28":
                resId = R.drawable.ico_homemenu_028;
                break;
            case "29":
                resId = R.drawable.ico_homemenu_029;
                break;
            case "40":
                resId = R.drawable.ico_homemenu_040;
                break;
            case "41":
                resId = R.drawable.ico_homemenu_041;
                break;
            case "60":
                resId = R.drawable.ico_homemenu_060;
                break;
            case "61":
                resId = R.drawable.ico_homemenu_061;
                break;
            case "62":
                resId = R.drawable.ico_homemenu_062;
                break;
            case "63":
                resId = R.drawable.ico_homemenu_063;
                break;
            case "64":
                resId = R.drawable.ico_homemenu_064;
                break;
            case "65":
                resId = R.drawable.ico_homemenu_065;
                break;
            case "66":
                resId = R.drawable.ico_homemenu_066;
                break;
            case "80":
                resId = R.drawable.ico_homemenu_080;
                break;
            case "81":
                resId = R.drawable.ico_homemenu_081;
                break;
            case "82":
                resId = R.drawable.ico_homemenu_082;
                break;
            case "83":
                resId = R.drawable.ico_homemenu_083;
                break;
            case "1002"://通知公告
                resId = R.drawable.ico_homeentry_tzgg;
                break;
            case "1003"://新闻动态
                resId = R.drawable.ico_homeentry_xwdt;
                break;
            case "1004":
                resId = R.drawable.ico_homeentry_zckj;
                break;
            case "1005"://办事指南
                resId = R.drawable.ico_homeentry_bszn;
                break;
            case "1006":
                resId = R.drawable.ico_homeentry_zhencfg;
                break;
            case "1007"://民生热点
                resId = R.drawable.ico_homeentry_minsrd;
                break;
            case "1008"://搜索
                resId = R.drawable.ico_homeentry_search;
                break;
            case "999":
                resId = R.drawable.ico_homemenu_default;
                break;
        }
        return resId;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @param subtitle the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return the domains
     */
    public String getDomains() {
        return domains;
    }

    /**
     * @param domains the domains to set
     */
    public void setDomains(String domains) {
        this.domains = domains;
    }

    /**
     * @return the eventContent
     */
    public String getEventContent() {
        return eventContent;
    }

    /**
     * @param eventContent the eventContent to set
     */
    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    /**
     * @return the eventType
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * @return the orders
     */
    public int getOrders() {
        return orders;
    }

    /**
     * @param orders the orders to set
     */
    public void setOrders(int orders) {
        this.orders = orders;
    }

    /**
     * @return the cityId
     */
    public Long getCityId() {
        return cityId;
    }

    /**
     * @param cityId the cityId to set
     */
    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }
    
    public long getHeaderId() {
		return headerId;
	}

	public void setHeaderId(long headerId) {
		this.headerId = headerId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
