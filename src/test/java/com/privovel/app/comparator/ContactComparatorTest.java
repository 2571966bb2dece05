package com.privovel.app.comparator;

import static org.junit.Assert.assertEquals;

import com.privovel.app.model.ContactBaseBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The address book lists contacts by the pinyin of their names, names starting with a letter first.
 */
public class ContactComparatorTest {

	@Test
	public void contactsSortByPinyinWithLettersBeforeOtherNames() {
		List<ContactBaseBean> list = new ArrayList<ContactBaseBean>();
		for (String name : new String[] { "张三", "123", "李四", "Bob", "阿明" }) {
			list.add(new ContactBaseBean(name, null));
		}
		Collections.sort(list, new ContactComparator());
		List<String> names = new ArrayList<String>();
		for (ContactBaseBean c : list) {
			names.add(c.getUserName());
		}
		assertEquals(Arrays.asList("阿明", "Bob", "李四", "张三", "123"), names);
	}
}
