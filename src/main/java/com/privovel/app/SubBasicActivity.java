package com.privovel.app;

import net.tsz.afinal.FinalActivity;

/**
 * 网页、图片上传等子页面的基类：setContentView 时注入 @ViewInject 字段（afinal FinalActivity）
 */
public class SubBasicActivity extends FinalActivity {
}
