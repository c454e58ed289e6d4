/*
 * Holds a fixed three-level place tree, built once in the constructor, and answers name lookups on
 * it. The constructor turns each pipe-separated string into a region node with leaf children
 * through toCityInfo, then appends the top-level nodes to cityInfos in a set order. getGUOJ lists
 * the top level, getCHENGS lists the children of one top-level node, and getQUX lists the leaves
 * under one child of one top-level node. Each lookup copies names into a new list and returns an
 * empty list when a name is not found.
 */
package soltezo.talrilia.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import soltezo.talrilia.pojo.CityInfo;

public class CityDatas {
	/**
	 * Top-level nodes in insertion order. Every lookup starts here, and this order is the order
	 * callers see. Only the constructor writes to it.
	 */
	private List<CityInfo> cityInfos=new ArrayList<CityInfo>();
	/**
	 * Builds every node eagerly, so each new instance holds its own full copy of the tree.
	 */
	public CityDatas(){
		CityInfo c=new CityInfo();
		//中国
		c.setName("中国");
			
			// The child list must exist before the add calls below, because they reach it through
			// getChildren.
			c.setChildren(new ArrayList<CityInfo>());
			
				c.getChildren().add(toCityInfo("不限", "不限"));
				// Each region string under this node starts with 不限, so that name comes first in
				// every getQUX result for these regions.
				c.getChildren().add(toCityInfo("北京", "不限|东城区|西城区|崇文区|宣武区|朝阳区|海淀区|丰台区|石景山区|门头沟区|房山区|通州区|顺义区|昌平区|大兴区|怀柔区|平谷区|密云县|延庆县"));
				c.getChildren().add(toCityInfo("上海", "不限|黄浦区|卢湾区|徐汇区|长宁区|静安区|普陀区|闸北区|虹口区|杨浦区|宝山区|闵行区|嘉定区|浦东新区|松江区|金山区|青浦区|南汇区|奉贤区|崇明县"));
				c.getChildren().add(toCityInfo("天津", "不限|和平区|河东区|河西区|南开区|河北区|红桥区|塘沽区|汉沽区|大港区|东丽区|西青区|北辰区|津南区|武清区|宝坻区|静海县|宁河县|蓟县"));
				c.getChildren().add(toCityInfo("重庆", "不限|渝中区|大渡口区|江北区|沙坪坝区|九龙坡区|南岸区|北碚区|万盛区|双桥区|渝北区|巴南区|万州区|涪陵区|黔江区|长寿区|江津区|永川区|合川区|南川区|綦江县|潼南县|荣昌县|璧山县|大足县|铜梁县|梁平县|城口县|垫江县|武隆县|丰都县|奉节县|开县|云阳县|忠县|巫溪县|巫山县|石柱土家族自治县|秀山土家族苗族自治县|酉阳土家族苗族自治县|彭水苗族土家族自治县"));
									
				//河北省
				c.getChildren().add(toCityInfo("河北省", "不限|石家庄市|唐山市|秦皇岛市|邯郸市|邢台市|保定市|张家口市|承德市|沧州市|廊坊市|衡水市"));
				//福建省
				c.getChildren().add(toCityInfo("福建省", "不限|福州市|厦门市|莆田市|三明市|泉州市|漳州市|南平市|龙岩市|宁德市"));
				//甘肃省
				c.getChildren().add(toCityInfo("甘肃省", "不限|兰州市|金昌市|白银市|天水市|嘉峪关市|武威市|张掖市|平凉市|酒泉市|庆阳市|定西市|陇南市|临夏回族自治州|甘南藏族自治州"));
				//广东省
				c.getChildren().add(toCityInfo("广东省", "不限|广州市|深圳市|珠海市|汕头市|韶关市|佛山市|江门市|湛江市|茂名市|肇庆市|惠州市|梅州市|汕尾市|河源市|阳江市|清远市|东莞市|中山市|潮州市|揭阳市|云浮市"));
				//广西壮族自治区
				c.getChildren().add(toCityInfo("广西壮族自治区", "不限|南宁市|柳州市|桂林市|梧州市|北海市|防城港市|钦州市|贵港市|玉林市|百色市|贺州市|河池市|来宾市|崇左市"));
				//贵州省
				c.getChildren().add(toCityInfo("贵州省", "不限|贵阳市|六盘水市|遵义市|安顺市|铜仁地区|毕节地区|黔西南布依族苗族自治州|黔东南苗族侗族自治州|黔南布依族苗族自治州"));
				//海南省
				c.getChildren().add(toCityInfo("海南省", "不限|海口市|三亚市|五指山市|琼海市|儋州市|文昌市|万宁市|东方市|定安县|屯昌县|澄迈县|临高县|白沙黎族自治县|昌江黎族自治县|乐东黎族自治县|陵水黎族自治县|保亭黎族苗族自治县|琼中黎族苗族自治县|西南中沙群岛办事处"));
				//河南省
				c.getChildren().add(toCityInfo("河南省", "不限|郑州市|开封市|洛阳市|平顶山市|焦作市|鹤壁市|新乡市|安阳市|濮阳市|许昌市|漯河市|三门峡市|南阳市|商丘市|信阳市|周口市|驻马店市|济源市"));
				//黑龙江省
				c.getChildren().add(toCityInfo("黑龙江省", "不限|哈尔滨市|齐齐哈尔市|鸡西市|鹤岗市|双鸭山市|大庆市|伊春市|佳木斯市|七台河市|牡丹江市|黑河市|绥化市|大兴安岭地区"));
				//湖北省
				c.getChildren().add(toCityInfo("湖北省", "不限|武汉市|黄石市|襄樊市|十堰市|荆州市|宜昌市|荆门市|鄂州市|孝感市|黄冈市|咸宁市|随州市|恩施州|仙桃市|潜江市|天门市|神农架林区"));
				//湖南省
				c.getChildren().add(toCityInfo("湖南省", "不限|长沙市|株洲市|湘潭市|衡阳市|邵阳市|岳阳市|常德市|张家界市|益阳市|郴州市|永州市|怀化市|娄底市|湘西州"));
				//吉林省
				c.getChildren().add(toCityInfo("吉林省", "不限|长春市|吉林市|四平市|辽源市|通化市|白山市|松原市|白城市|延边朝鲜族自治州"));
				//江苏省
				c.getChildren().add(toCityInfo("江苏省", "不限|南京市|无锡市|徐州市|常州市|苏州市|南通市|连云港市|淮安市|盐城市|扬州市|镇江市|泰州市|宿迁市"));
				//江西省
				c.getChildren().add(toCityInfo("江西省", "不限|南昌市|景德镇市|萍乡市|九江市|新余市|鹰潭市|赣州市|吉安市|宜春市|抚州市|上饶市"));
				//辽宁省
				c.getChildren().add(toCityInfo("辽宁省", "不限|沈阳市|大连市|鞍山市|抚顺市|本溪市|丹东市|锦州市|营口市|阜新市|辽阳市|盘锦市|铁岭市|朝阳市|葫芦岛市"));
				//宁夏回族自治区
				c.getChildren().add(toCityInfo("宁夏回族自治区", "不限|银川市|石嘴山市|吴忠市|固原市|中卫市"));
				//内蒙古自治区
				c.getChildren().add(toCityInfo("内蒙古自治区", "不限|呼和浩特市|包头市|乌海市|赤峰市|通辽市|鄂尔多斯市|呼伦贝尔市|巴彦淖尔市|乌兰察布市|兴安盟|锡林郭勒盟|阿拉善盟"));
				//青海省
				c.getChildren().add(toCityInfo("青海省", "不限|西宁市|海东地区|海北藏族自治州|黄南藏族自治州|海南藏族自治州|果洛藏族自治州|玉树藏族自治州|海西蒙古族藏族自治州"));
				//山东省
				c.getChildren().add(toCityInfo("山东省", "不限|济南市|青岛市|淄博市|枣庄市|东营市|烟台市|潍坊市|威海市|济宁市|泰安市|日照市|莱芜市|临沂市|德州市|聊城市|滨州市|菏泽市"));
				//山西省
				c.getChildren().add(toCityInfo("山西省", "不限|太原市|大同市|阳泉市|长治市|晋城市|朔州市|晋中市|运城市|忻州市|临汾市|吕梁市"));
				//陕西省
				c.getChildren().add(toCityInfo("陕西省", "不限|西安市|铜川市|宝鸡市|咸阳市|渭南市|延安市|汉中市|榆林市|安康市|商洛市"));
				//四川省
				c.getChildren().add(toCityInfo("四川省", "不限|成都市|自贡市|攀枝花市|泸州市|德阳市|绵阳市|广元市|遂宁市|内江市|乐山市|南充市|眉山市|宜宾|广安市|达州市|雅安市|巴中市|资阳市|阿坝藏族羌族自治州|甘孜藏族自治州|凉山彝族自治州"));
				//台湾省
				c.getChildren().add(toCityInfo("台湾省", "不限|台北市|高雄市|基隆市|台中市|台南市|新竹市|嘉义市|台北县|宜兰县|桃园县|新竹县|苗栗县|台中县|彰化县|南投县|云林县|嘉义县|台南县|高雄县|屏东县|澎湖县|台东县|花莲县"));
				//西藏自治区
				c.getChildren().add(toCityInfo("西藏自治区", "不限|阿里地区|昌都地区|拉萨市|林芝地区|那曲地区|日喀则地区|山南地区"));
				//新疆维吾尔自治区
				c.getChildren().add(toCityInfo("新疆维吾尔自治区", "不限|乌鲁木齐市|克拉玛依市|石河子市|阿拉尔市|图木舒克市|五家渠市|吐鲁番地区|哈密地区|和田地区|阿克苏地区|喀什地区|克孜勒苏柯尔克孜自治州|巴音郭楞蒙古自治州|昌吉回族自治州|博尔塔拉蒙古自治州|伊犁哈萨克自治州|塔城地区|阿勒泰地区"));
				//云南省
				c.getChildren().add(toCityInfo("云南省", "不限|昆明市|曲靖市|玉溪市|保山市|昭通市|丽江市|思茅市|临沧市|文山壮族苗族自治州|红河哈尼族彝族自治州|西双版纳傣族自治州|楚雄彝族自治州|大理白族自治州|德宏傣族景颇族自治州|怒江傈僳族自治州|迪庆藏族自治州"));
				//浙江省
				c.getChildren().add(toCityInfo("浙江省", "不限|杭州市|宁波市|温州市|嘉兴市|湖州市|绍兴市|金华市|衢州市|舟山市|台州市|丽水市"));
				//安徽省
				c.getChildren().add(toCityInfo("安徽省", "不限|合肥市|芜湖市|蚌埠市|淮南市|马鞍山市|淮北市|铜陵市|安庆市|黄山市|滁州市|阜阳市|宿州市|巢湖市|六安市|亳州市|池州市|宣城市"));
				//香港特别行政区
				c.getChildren().add(toCityInfo("香港特别行政区", "不限|香港特别行政区"));
				//澳门特别行政区
				c.getChildren().add(toCityInfo("澳门特别行政区", "不限|澳门特别行政区"));					
						// The node is stored by reference, and c is then pointed at a fresh
						// CityInfo. Reusing the same instance would put one object in the list
						// twice.
						cityInfos.add(c);
		//美国
		c = new CityInfo();
		c.setName("美国");
			
			c.setChildren(new ArrayList<CityInfo>());
			
				// Each of the remaining top-level nodes has one child with its own name, and that
				// child has one leaf with the same name. For example, getQUX("美国", "美国") returns a
				// one-item list holding 美国.
				c.getChildren().add(toCityInfo("美国", "美国"));	
						cityInfos.add(c);
		//澳大利亚
		c = new CityInfo();
		c.setName("澳大利亚");
			
			c.setChildren(new ArrayList<CityInfo>());
			
				c.getChildren().add(toCityInfo("澳大利亚", "澳大利亚"));
						cityInfos.add(c);
		//新加坡
		c = new CityInfo();
		c.setName("新加坡");
			
			c.setChildren(new ArrayList<CityInfo>());
			
				c.getChildren().add(toCityInfo("新加坡", "新加坡"));	
						cityInfos.add(c);
						//英国
		c = new CityInfo();
		c.setName("英国");
			
			c.setChildren(new ArrayList<CityInfo>());
			
				c.getChildren().add(toCityInfo("英国", "英国"));
						cityInfos.add(c);
						//法国
		c = new CityInfo();
		c.setName("法国");
			
			c.setChildren(new ArrayList<CityInfo>());
			
				c.getChildren().add(toCityInfo("法国", "法国"));
						cityInfos.add(c);
						//其他
		c = new CityInfo();
		c.setName("其他");
			
			c.setChildren(new ArrayList<CityInfo>());
			
				c.getChildren().add(toCityInfo("其他", "其他"));
						// Last node added, so its name is last in the getGUOJ result.
						cityInfos.add(c);
	}
	public  List<String> getGUOJ()
	{
		// A new list per call, so changes the caller makes never reach cityInfos.
		List<String> list=new ArrayList<String>();
		for(CityInfo c: cityInfos)
		{
			list.add(c.getName());
		}
		return list;
	}
	public  List<String> getCHENGS(String name)
	{
		List<String> list=new ArrayList<String>();
		
		List<CityInfo> cc=null;
		// Linear scan with an exact equals match on the name. The break makes the first matching
		// node win.
		for(CityInfo c: cityInfos)
		{
			
			if(c.getName().equals(name))
			{
				cc=c.getChildren();
				break;
			}
		}
		// cc stays null when no top-level name matched, and the caller then gets an empty list
		// rather than null.
		if(cc!=null)
		{
			for(CityInfo c:cc)
			{
				list.add(c.getName());
			}
			return list;
		}
		else
		{
			return list;
		}
	}
	/**
	 * Two nested lookups: guoj selects a top-level node, then name selects one of its children,
	 * whose leaf names are returned. A miss at either step leaves ccc null and yields an empty
	 * list. For example, getQUX("中国", "北京") returns the leaves of 北京 starting with 不限, while
	 * getQUX("美国", "北京") returns an empty list.
	 */
	public  List<String> getQUX(String guoj,String name)
	{
		List<String> list=new ArrayList<String>();
		
		//得到地点列表
		List<CityInfo> cc=null;
		for(CityInfo c:cityInfos)
		{
			if(c.getName().equals(guoj))
			{
				cc=c.getChildren();
				break;
			}

			
		}
		
		//得到地点具体内容
		List<CityInfo> ccc=null;
		// The second search runs only when the first one found a node.
		if(cc!=null)
		{
			for(CityInfo c:cc)
			{
				if(c.getName().equals(name))
				{
					ccc=c.getChildren();
					break;
				}
				
			}
		}
		

		
		//得到具体内容
		if(ccc!=null)
		{
			for(CityInfo c:ccc)
			{
				list.add(c.getName());
			}
			return list;
		}
		else
		{
			return list;
		}
	}
  /**
   * Builds one region node named name, whose leaves are the pieces of children split on the pipe
   * character, in their original order. Trace: ("宁夏回族自治区", "不限|银川市|石嘴山市|吴忠市|固原市|中卫市") gives a node
   * with six leaves, 不限 first.
   */
  private CityInfo toCityInfo(String name,String children){
	  CityInfo c = new CityInfo();
	  c.setName(name);
	  c.setChildren(new ArrayList<CityInfo>());
	  // split takes a regular expression, and a bare | would match the empty string and split
	  // between every character, so the pipe is escaped.
	  String[] temps=children.split("\\|");
	  for (int i = 0; i < temps.length; i++) {
		  String temp=temps[i];
		  // Skips empty pieces from leading or doubled pipes. For example, "a||b" gives two
		  // leaves, not three. split already drops trailing empty pieces.
		  if(!temp.equals("")){
			  CityInfo cc=new CityInfo();
			  cc.setName(temp);
			  c.getChildren().add(cc);
		  }
	  }
	  return c;
  }
	
}
