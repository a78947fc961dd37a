package com.zaltavio.hbzy.newmianfragment

/** 首页轮播的一张图：名称，本地缓存文件的 URI */
class CarouselItem(val name: String?, val image: String)
