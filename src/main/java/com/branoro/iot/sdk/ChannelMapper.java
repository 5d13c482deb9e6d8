/*
 * Looks up the channel number for an exact frequency value in a fixed switch table holding
 * channels 1 to 14 and a set of channels from 36 to 165. Any value not in the table returns 0.
 * There is no range check or rounding, so a value one away from a listed entry also gives 0.
 */
package com.branoro.iot.sdk;

/**
 * 频率与信道映射工具
 * Frequency to Channel Mapper
 */
public class ChannelMapper {

    /**
     * 频率转信道
     * @param frequency 信道频率
     * @return 信道序号 失败返回0
     */
    public static int frequencyToChannel(int frequency) {
        int channel;

        // Only exact matches hit a case. Entries 2412 to 2472 fit channel = (frequency - 2407) /
        // 5, so 2437 gives 30 / 5 = 6, but the value is looked up, never computed.
        switch (frequency) {
        case 2412:
            channel = 1;
            break;
        case 2417:
            channel = 2;
            break;
        case 2422:
            channel = 3;
            break;
        case 2427:
            channel = 4;
            break;
        case 2432:
            channel = 5;
            break;
        case 2437:
            channel = 6;
            break;
        case 2442:
            channel = 7;
            break;
        case 2447:
            channel = 8;
            break;
        case 2452:
            channel = 9;
            break;
        case 2457:
            channel = 10;
            break;
        case 2462:
            channel = 11;
            break;
        case 2467:
            channel = 12;
            break;
        case 2472:
            channel = 13;
            break;
        // 2484 stands outside that rule, since (2484 - 2407) / 5 is not a whole number, so channel
        // 14 exists only as this explicit case.
        case 2484:
            channel = 14;
            break;
        // From here entries fit channel = (frequency - 5000) / 5, so 5180 gives 36 and 5745 gives
        // 149. Values between listed ones, such as 5340 to 5480, are absent and map to 0.
        case 5180:
            channel = 36;
            break;
        case 5200:
            channel = 40;
            break;
        case 5220:
            channel = 44;
            break;
        case 5240:
            channel = 48;
            break;
        case 5260:
            channel = 52;
            break;
        case 5280:
            channel = 56;
            break;
        case 5300:
            channel = 60;
            break;
        case 5320:
            channel = 64;
            break;
        case 5500:
            channel = 100;
            break;
        case 5520:
            channel = 104;
            break;
        case 5540:
            channel = 108;
            break;
        case 5560:
            channel = 112;
            break;
        case 5580:
            channel = 116;
            break;
        case 5600:
            channel = 120;
            break;
        case 5620:
            channel = 124;
            break;
        case 5640:
            channel = 128;
            break;
        case 5660:
            channel = 132;
            break;
        case 5680:
            channel = 136;
            break;
        case 5700:
            channel = 140;
            break;
        case 5720:
            channel = 144;
            break;
        case 5745:
            channel = 149;
            break;
        case 5765:
            channel = 153;
            break;
        case 5785:
            channel = 157;
            break;
        case 5805:
            channel = 161;
            break;
        case 5825:
            channel = 165;
            break;

        // 0 is the failure value, so callers must read 0 as unknown rather than as a channel.
        default:
            channel = 0;
        }

        return channel;
    }



}
