/*
 * Same route search screen as the parent, but getLines sends both places to the passenger-line
 * endpoint.
 */
package android.wuqi.jianghannews.classified;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类信息(客运)：界面同货车，只是查询客运线路
 */
public class Classified_KeYun extends Classified_HuoChe {
	@Override
	protected ArrayList<HashMap<String, Object>> getLines(String chufa, String daoda) {
		return httpCon.get_fl_keyun(chufa, daoda);
	}
}
