package com.privovel.app.comparator;

import com.privovel.app.model.UploadResult;

import java.util.Comparator;

/**
 * @描述
 * 按上传结果的序号排序
 */
public class UploadResultComparator implements Comparator<UploadResult>{

	@Override
	public int compare(UploadResult source, UploadResult target) {
		
		// Ascending by index. Equal indices give 0.
		return source.getIndex() < target.getIndex()?-1:(source.getIndex() > target.getIndex()?1:0);
	}

}
