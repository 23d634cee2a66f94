package com.elvino.setting.guide.controller;

/**
 * 版本检查接口
 *
 * 定义版本检查的核心操作方法
 */
public interface VersionCheck {
    /**
     * 检查是否支持 Oreo 或更高版本
     *
     * @return 是否支持 Oreo 或更高版本
     */
    boolean isOreoOrLater();
    
    /**
     * 检查是否为特定版本
     *
     * @return 是否为特定版本
     */
    boolean isNougatMr1();
    
    /**
     * 检查是否支持 Marshmallow 或更高版本
     *
     * @return 是否支持 Marshmallow 或更高版本
     */
    boolean isMarshmallowOrLater();
    
    /**
     * 检查是否为 Oreo 之前的版本
     *
     * @return 是否为 Oreo 之前的版本
     */
    boolean isPreOreo();
    
    /**
     * 检查是否支持 Oreo 功能
     *
     * @return 是否支持 Oreo 功能
     */
    boolean isOreoSupported();
    
    /**
     * 检查是否支持 Oreo 功能（与 isOreoSupported 等价）
     *
     * @return 是否支持 Oreo 功能
     */
    boolean isOreoFeatureOn();
}
