/*
 * Describes a three-level area tree as nested lists: provinces hold cities, cities hold districts,
 * each level with a string id and name.
 */
package com.lzx.jipeihao.model;

import java.util.List;

public class AreaModel extends BaseModel {
	public List<AreaMap> areaMap;

	static public class AreaMap {
		public String id;
		public String name;
		public List<City> city;
	}

	static public class City {
		public String id;
		public String name;
		public List<District> district;
	}

	static public class District {
		public String id;
		public String name;
	}
}
