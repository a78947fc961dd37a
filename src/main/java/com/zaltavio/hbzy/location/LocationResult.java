/*
 * Wraps one Baidu fix together with the wall-clock time it was received, which LocationService
 * compares against to drop fixes older than five minutes. isValid accepts only the GPS, offline
 * and network result types. The getters delegate to the wrapped fix, and toString builds a
 * multi-line report for logging.
 */
package com.zaltavio.hbzy.location;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;

public class LocationResult {
    private final BDLocation location;
    /**
     * Set in the constructor from System.currentTimeMillis, not from the fix's own time string.
     */
    public final long timestamp;

    public LocationResult(BDLocation location) {
        this.location = location;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isValid() {
        // Needs a non-null location; LocationHelper only builds results from non-null fixes.
        int locType = location.getLocType();

        return locType == 61 // typeGpsLocation
                || locType == 66// typeOffLineLocation
                || locType == 161 // typeNetWorkLocation
                ;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getAddress() {
        return location.getAddrStr();
    }

    public String getCity() {
        return location.getCity();
    }

    @Override
    public String toString() {
        return describe(location);
    }

    ////////////Below are private//////////////////
    private String describe(BDLocation location) {
        // A null fix or type 167 returns a short fixed text instead of the full report.
        if (null == location || location.getLocType() == 167) {// 服务端定位失败
            return "location error";
        }

        // Each field goes on its own line as "name : value"; a null string field is appended as
        // the text null.
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nlocType : ");// 定位类型
        sb.append(location.getLocType());
        sb.append("\nlocType description : ");// *****对应的定位类型说明*****
        sb.append(location.getLocTypeDescription());
        sb.append("\nlatitude : ");// 纬度
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");// 经度
        sb.append(location.getLongitude());
        sb.append("\nradius : ");// 半径
        sb.append(location.getRadius());
        sb.append("\nCountryCode : ");// 国家码
        sb.append(location.getCountryCode());
        sb.append("\nCountry : ");// 国家名称
        sb.append(location.getCountry());
        sb.append("\ncitycode : ");// 城市编码
        sb.append(location.getCityCode());
        sb.append("\ncity : ");// 城市
        sb.append(location.getCity());
        sb.append("\nDistrict : ");// 区
        sb.append(location.getDistrict());
        sb.append("\nStreet : ");// 街道
        sb.append(location.getStreet());
        sb.append("\naddr : ");// 地址信息
        sb.append(location.getAddrStr());
        sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
        sb.append(location.getUserIndoorState());
        sb.append("\nDirection(not all devices have value): ");
        sb.append(location.getDirection());// 方向
        sb.append("\nlocationdescribe: ");// 位置语义化信息
        sb.append(location.getLocationDescribe());
        sb.append("\nPoi: ");// POI信息
        // Each POI name is followed by a semicolon, so two POIs A and B give "A;B;". An empty or
        // null list leaves the Poi line blank.
        if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
            for (int i = 0; i < location.getPoiList().size(); i++) {
                Poi poi = (Poi) location.getPoiList().get(i);
                sb.append(poi.getName() + ";");
            }
        }

        // The extra lines depend on the result type. GPS adds speed, satellite count, altitude and
        // accuracy status; network adds altitude when present and operator info; the other listed
        // types add only a describe line, and any other type adds nothing.
        if (location.getLocType() == 61) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());// 速度 单位：km/h
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());// 卫星数目
            sb.append("\nheight : ");
            sb.append(location.getAltitude());// 海拔高度 单位：米
            sb.append("\ngps status : ");
            sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");
        } else if (location.getLocType() == 161) {// 网络定位结果
            if (location.hasAltitude()) {
                sb.append("\nheight : ");
                sb.append(location.getAltitude());// 海拔高度 单位：米
            }
            sb.append("\noperationers : ");// 运营商信息
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == 66) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == 167) {// 服务端定位失败
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == 63) {// 网络异常
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == 62) {// 无法获取定位依据
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        return sb.toString();
    }
}
