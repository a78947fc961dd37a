package com.zaltavio.hbzy.location;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;

public class LocationResult {
    private final BDLocation location;
    public final long timestamp;

    public LocationResult(BDLocation location) {
        this.location = location;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isValid() {
        int locType = location.o();

        return locType == 61 // typeGpsLocation
                || locType == 66// typeOffLineLocation
                || locType == 161 // typeNetWorkLocation
                ;
    }

    public double getLatitude() {
        return location.h();
    }

    public double getLongitude() {
        return location.i();
    }

    public String getAddress() {
        return location.u();
    }

    public String getCity() {
        return location.v();
    }

    @Override
    public String toString() {
        return describe(location);
    }

    ////////////Below are private//////////////////
    private String describe(BDLocation location) {
        if (null == location || location.o() == 167) {// 服务端定位失败
            return "location error";
        }

        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.g());
        sb.append("\nlocType : ");// 定位类型
        sb.append(location.o());
        sb.append("\nlocType description : ");// *****对应的定位类型说明*****
        sb.append(location.p());
        sb.append("\nlatitude : ");// 纬度
        sb.append(location.h());
        sb.append("\nlontitude : ");// 经度
        sb.append(location.i());
        sb.append("\nradius : ");// 半径
        sb.append(location.l());
        sb.append("\nCountryCode : ");// 国家码
        sb.append(location.y());
        sb.append("\nCountry : ");// 国家名称
        sb.append(location.x());
        sb.append("\ncitycode : ");// 城市编码
        sb.append(location.w());
        sb.append("\ncity : ");// 城市
        sb.append(location.v());
        sb.append("\nDistrict : ");// 区
        sb.append(location.z());
        sb.append("\nStreet : ");// 街道
        sb.append(location.A());
        sb.append("\naddr : ");// 地址信息
        sb.append(location.u());
        sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
        sb.append(location.b());
        sb.append("\nDirection(not all devices have value): ");
        sb.append(location.r());// 方向
        sb.append("\nlocationdescribe: ");// 位置语义化信息
        sb.append(location.B());
        sb.append("\nPoi: ");// POI信息
        if (location.a() != null && !location.a().isEmpty()) {
            for (int i = 0; i < location.a().size(); i++) {
                Poi poi = (Poi) location.a().get(i);
                sb.append(poi.c() + ";");
            }
        }

        if (location.o() == 61) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.k());// 速度 单位：km/h
            sb.append("\nsatellite : ");
            sb.append(location.q());// 卫星数目
            sb.append("\nheight : ");
            sb.append(location.j());// 海拔高度 单位：米
            sb.append("\ngps status : ");
            sb.append(location.G());// *****gps质量判断*****
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");
        } else if (location.o() == 161) {// 网络定位结果
            if (location.n()) {
                sb.append("\nheight : ");
                sb.append(location.j());// 海拔高度 单位：米
            }
            sb.append("\noperationers : ");// 运营商信息
            sb.append(location.I());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.o() == 66) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.o() == 167) {// 服务端定位失败
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.o() == 63) {// 网络异常
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.o() == 62) {// 无法获取定位依据
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        return sb.toString();
    }
}
