package com.evvaro.data;

/**
 * 同城奖品的分类（busiTrade 与数量 count），与 BusinessTypeData 同形
 */
public class CityWideType extends BusinessTypeData {

}
