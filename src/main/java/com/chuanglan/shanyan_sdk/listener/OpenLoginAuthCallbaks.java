package com.chuanglan.shanyan_sdk.listener;

/**
 * SDK授权页面拉起回调监听
 */
public interface OpenLoginAuthCallbaks{

    /**
     * @param code             回调码
     * @param result           授权页拉起成功返回的JSON字符串
     * @param requestCode      请求的一键登录，请求码
     * @param accessToken      运营商token
     * @param timeOne          授权页面打开前得时间戳
     * @param timeTwo          授权页面打开后的时间戳
     * @param interval         授权页面打开过程所用的时间
     */
	void openPageSuccessed(int code, int requestCode, String result, String accessToken,long timeOne,long timeTwo,long interval);

    /**
     *
     * @param code        回调码
     * @param result        错误详情JSON字符串
     * @param requestCode        请求的一键登录，请求码
     * @param operatorType     运营商类型
     * @param extraInfo        附加信息
     * @param timeOne          授权页面打开前得时间戳
     * @param timeTwo          授权页面打开后的时间戳
     * @param interval         授权页面打开过程所用的时间
     */
    void openPageFailed(int code,int requestCode, String result, String operatorType, String extraInfo,long timeOne,long timeTwo,long interval);
    
}
