/*
 * Builds a B1 query frame that asks for each property a CmdB5 capability object reports. The
 * constructor sets type to 0xB1 and fills mList with identifier and property-type pairs in a fixed
 * order, and toBytes turns that list into the frame.
 */
package com.branoro.api.command;

import com.branoro.bean.command.CmdB5;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备能力
 */
public class DataBodyDevB1 extends DataBodyQueryB1 {

	List<Byte> mList;
	CmdB5 mB5;
	
	public DataBodyDevB1(CmdB5 b5){
		this.mB5 = b5;
		type = 0xB1;
		initData();
	}
	
	/**
	 * A null mB5 leaves the list empty. Identifier 0x30 can appear twice, once with type 0x00 for
	 * the smart eye and once with type 0x02 for four-direction air.
	 */
	private void initData(){
		if(mList == null){
			mList = new ArrayList<Byte>();
		}
		if(mB5!=null){
			if(mB5.hasBlowingPeople){
				mList.add((byte) 0x32);
				mList.add((byte) 0x00);
			}
			if(mB5.hasAvoidPeople){
				mList.add((byte) 0x33);
				mList.add((byte) 0x00);
			}
			if(mB5.hasSelfClean){
				mList.add((byte) 0x39);
				mList.add((byte) 0x00);
			}
			if(mB5.hasOneKeyNoWindOnMe){
				mList.add((byte) 0x42);
				mList.add((byte) 0x00);
			}
			if(mB5.hasBreeze){
				mList.add((byte) 0x43);
				mList.add((byte) 0x00);
			}
			if(mB5.hasSmartEye){
				mList.add((byte) 0x30);
				mList.add((byte) 0x00);
			}
			if(mB5.hasBuzzer){
				mList.add((byte) 0x2C);
				mList.add((byte) 0x02);
			}
			if(mB5.hasAutoClearHumidity || mB5.hasHandClearHumidity){
				mList.add((byte) 0x15);
				mList.add((byte) 0x00);
			}
			if(mB5.hasVerticalWind){
				mList.add((byte) 0x09);
				mList.add((byte) 0x00);
			}
			if(mB5.hasHorizontalWind){
				mList.add((byte) 0x0A);
				mList.add((byte) 0x00);
			}
			if(mB5.isTwins){
				mList.add((byte) 0x31);
				mList.add((byte) 0x02);
			}
			if(mB5.isFourDirection){
				mList.add((byte) 0x30);
				mList.add((byte) 0x02);
			}
			if(mB5.hasBreezeOption){
				mList.add((byte) 0x58);
				mList.add((byte) 0x00);
			}
			if(mB5.hasCascadeMode){
				mList.add((byte) 0x59);
				mList.add((byte) 0x00);
			}
			if(mB5.hasJetCool){
				mList.add((byte) 0x67);
				mList.add((byte) 0x00);
			}
			if(mB5.hasGear){
				mList.add((byte) 0x48);
				mList.add((byte) 0x00);
			}
		}
	}

	/**
	 * 0xB1查询帧：起始标志、查询属性个数、(标识码, 属性类型)列表、校验码
	 */
    @Override
	public byte[] toBytes() {
		if (type == 0xB1) {
			if (mList != null) {
				// Frame length is the pair bytes plus start, count and checksum. Example:
				// blowing-people and buzzer give [0x32, 0x00, 0x2C, 0x02], a seven-byte frame with
				// count 2; an empty list gives three bytes with count 0.
				byte[] frame = new byte[3 + mList.size()];
				frame[0] = (byte) 0xB1; // 起始标志
				frame[1] = (byte) (mList.size() / 2); // 查询个数
				for (int i = 0; i < mList.size(); i++) {
					frame[i+2] = mList.get(i);
				}
				// CRC校验
				frame[frame.length - 1] = (byte) getCRC(frame, frame.length - 1);
				return addHead(frame, (byte) 0xac, true);
			}
		}
		return null;
	}
}
