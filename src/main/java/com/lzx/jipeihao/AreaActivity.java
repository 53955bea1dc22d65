/*
 * Shows provinces and their cities as a two-level list. leafInit parses the area JSON that
 * HttpBase.getArea returns for "city.txt" into an AreaModel. It puts one level-0 LeafDao per
 * province into leafs and one level-1 LeafDao per city into leafData. onCreate hands both lists to
 * a TreeLeafAdapter, and TreeLeafItemClickListener handles taps on the ListView.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.jipeihao.http.HttpBase;
import com.lzx.jipeihao.leaf.Leaf;
import com.lzx.jipeihao.leaf.LeafDao;
import com.lzx.jipeihao.leaf.TreeLeafAdapter;
import com.lzx.jipeihao.leaf.TreeLeafItemClickListener;
import com.lzx.jipeihao.model.AreaModel;

import java.util.ArrayList;

public class AreaActivity extends Activity {

	/**
	 * Province nodes, filled by leafInit.
	 */
	private ArrayList<LeafDao> leafs;
	/**
	 * City nodes, filled by leafInit. Each one points back to its province through the parent id.
	 */
	private ArrayList<LeafDao> leafData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must run before the adapter is built, because both lists are null until leafInit assigns
		// them.
		leafInit();

		ListView treeview = (ListView) findViewById(R.id.listview);
		final TreeLeafAdapter leafAdapter = new TreeLeafAdapter(leafs,
				leafData, inflater);
		treeview.setAdapter(leafAdapter);

		treeview.setOnItemClickListener(new TreeLeafItemClickListener(this,
				leafAdapter));
		
	}

	/**
	 * 从 city.txt 读取地区数据：省份为第0级节点（父id为-1，默认展开），城市为第1级节点（父id为所属省份id）
	 */
	private void leafInit() {
		leafs = new ArrayList<LeafDao>();
		leafData = new ArrayList<LeafDao>();
		
		AreaModel model = new Gson().fromJson(HttpBase.getArea(AreaActivity.this, "city.txt"), new TypeToken<AreaModel>() {}.getType());
		
		for (int i = 0; i < model.areaMap.size(); i++) {
			String name = model.areaMap.get(i).name;
			// Ids arrive as strings, so a non-numeric id throws NumberFormatException and stops
			// the screen from opening.
			int id = Integer.parseInt(model.areaMap.get(i).id);
			LeafDao ld = new LeafDao(new Leaf(name), 0, id, -1, true, false);
			leafs.add(ld);
			
			for (int j = 0; j < model.areaMap.get(i).city.size(); j++) {
				String name2 = model.areaMap.get(i).city.get(j).name;
				int id2 = Integer.parseInt(model.areaMap.get(i).city.get(j).id);
				// The province's id becomes this city's parent id, which links each city to the
				// province above it.
				LeafDao ld2 = new LeafDao(new Leaf(name2), 1, id2, ld.getId(), false, false);
				leafData.add(ld2);
			}
		}
	}
}
