/*
 * Holds the outSide part of WeatherLifeIndexBean: one day's outdoor indices covering health,
 * outdoor activities, travel, garden and home topics. Every field is a public String with no
 * methods or checks. Values are stored and read exactly as set, so any parsing or range rule
 * belongs to whoever reads them.
 */
package com.branoro.air.ui.version4.beans.weather;

import com.branoro.air.ui.version4.beans.BaseBean;

/**
 * 室外
 */

public class WeatherOutSideBean extends BaseBean {

    /**
     * 流感
     */
    public String influenza;

    /**
     * 慢性阻塞
     */
    public String chronicObstructive;

    /**
     * 偏头痛
     */
    public String migraine;

    /**
     * 关节痛
     */
    public String jointPain;

    /**
     * 鼻窦痛
     */
    public String sinusHeadachePrediction;

    /**
     * 哮喘
     */
    public String asthma;

    /**
     * 感冒
     */
    public String cold;

    /**
     * 烧烤
     */
    public String outdoorBarbecue;

    /**
     * 清晨上学乘公交车
     */
    public String morningSchoolBus;

    /**
     * 放风筝
     */
    public String kiteFlying;

    /**
     * 钓鱼
     */
    public String fishing;

    /**
     * 跑步
     */
    public String running;

    /**
     * 徒步
     */
    public String hiking;

    /**
     * 高尔夫
     */
    public String golfWeather;

    /**
     * 骑自行车
     */
    public String cycling;

    /**
     * 海滩、泳池
     */
    public String beachPool;

    /**
     * 户外音乐会
     */
    public String outdoorConcert;

    /**
     * 户外体育项目
     */
    public String outdoorSports;

    /**
     * 户外观星
     */
    public String starWatching;

    /**
     * 户外施工状况
     */
    public String construction;

    /**
     * Like the fields around it, a plain string with no format enforced here.
     */
    public String fieldSituation;

    /**
     * 航班延误
     */
    public String flightDelayNews;

    /**
     * 航空出行
     */
    public String airTravel;

    //网球技术
    public String tennis;

    /**
     * Stored as received; an absent value stays null.
     */
    public String homeEnergySaving;

    //修剪草坪
    public String lawnMowing;

    //种植草坪
    public String plantingLawn;

    //堆肥
    public String composting;

    //尘土飞扬
    public String dustAndDander;

    public String snowfall;

    public String sailing;

    //节省燃料
    public String fuelSaving;

    public String thirst;

    public String skiing;

    //卷发 潜在
    public String hairCurling;

    //蚊虫活动
    public String mosquitoActivity;

    //玩滑板的指数
    public String skateboard;

    //打猎
    public String huntingForecast;

    public String fitness;

    //天气影响跑步成绩
    public String joggingForecast;

    //室内活动
    public String indoorActivity;

    //遛狗
    public String walkingDog;

    public String selfDriving;

    /**
     * This class and WeatherInSideBean both have a shopping field; the two are separate values.
     */
    public String shopping;

    //土壤湿度影响植物生长的进度
    public String soilMoisture;
}
