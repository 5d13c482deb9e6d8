package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * 地理信息
 * Location data
 */
public class WeatherLocationBean extends BaseBean {
    //城市ID
    public String cityNo;

    //国家中文名称
    public String country;

    //国家英文名称
    public String countryEn;

    //省份中文名称
    public String province;

    //省份英文名称
    public String provinceEn;

    //城市中文名称
    public String city;

    //城市英文名称
    public String cityEn;

    //区县英文名称
    public String areaEn;

    /**
     * Display name as sent by the service, separate from the country, province and city fields
     * above.
     */
    public String name;

}
