// Stand-in for the Kookong IR SDK's com.hzy.tvmao.model.legacy.api.RemoteApi (the SDK's queries to the Kookong
// server). Here every query is answered from the data file com/hzy/tvmao/ir-data.json on the class path: areas,
// operators, brands, remotes (NEC codes of their keys, or the protocol extras of an air conditioner) and line-ups.
package com.hzy.tvmao.model.legacy.api;

import android.util.Log;

import com.google.gson.Gson;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.LineupList;
import com.kookong.app.data.RcTestRemoteKeyListV3;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;
import com.kookong.sdk.bean.Channel;
import com.kookong.sdk.bean.ManualMatchLineupData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class RemoteApi {
    private static final String DATA_FILE = "/com/hzy/tvmao/ir-data.json";
    /** NEC timing: leader, then mark/space of a 0 and of a 1, then the closing mark. */
    private static final String NEC_HEAD = "9000,4500";
    private static final String NEC_BIT = "560,560,1690";
    private static final String NEC_END = "560";

    private static DataFile sData;
    private static boolean sUnreachable;

    /** While true, every query fails as it does without a network. */
    public static synchronized void setUnreachable(boolean unreachable) {
        sUnreachable = unreachable;
    }

    static class DataFile {
        List<DeviceType> types;
        List<Province> provinces;
        List<Operator> operators;
        List<Brand> brands;
        List<Remote> remotes;
        List<ChannelInfo> channels;
        List<Lineup> lineups;
    }

    static class DeviceType {
        int id;
        String name;
        List<String> testKeys;
    }

    static class Province {
        String name;
        List<City> cities;
    }

    static class City {
        String name;
        List<District> districts;
    }

    static class District {
        int id;
        String name;
    }

    static class Operator {
        int spId;
        String spName;
        int type;
        List<Integer> areas;
    }

    static class Brand {
        int brandId;
        String cname;
        List<Integer> types;
    }

    static class Remote {
        int rid;
        int type;
        int brandId;
        List<Integer> sps;
        int fre;
        String code;
        String head;
        Map<String, String> keys;
        HashMap<String, String> exts;
    }

    static class ChannelInfo {
        int cid;
        String name;
        String logo;
    }

    static class Lineup {
        int lid;
        String lname;
        int spId;
        List<Integer> areas;
        List<String> channels;
    }

    private static synchronized DataFile data() throws IOException {
        if (sUnreachable) {
            throw new IOException("the Kookong server cannot be reached");
        }
        if (sData == null) {
            InputStream in = RemoteApi.class.getResourceAsStream(DATA_FILE);
            if (in == null) {
                throw new FileNotFoundException(DATA_FILE);
            }
            Reader reader = new InputStreamReader(in, "UTF-8");
            try {
                sData = new Gson().fromJson(reader, DataFile.class);
            } finally {
                reader.close();
            }
        }
        return sData;
    }

    private static <T> ApiResponse<T> ok(T data) {
        return new ApiResponse<T>(true, "ok", data);
    }

    private static <T> ApiResponse<T> fail(String message) {
        return new ApiResponse<T>(false, message, null);
    }

    public static ApiResponse initCustomer() throws IOException {
        return ok(data().remotes.size());
    }

    public static ApiResponse reportStat(String brandId, String modelId, String code) throws IOException {
        Remote remote = findRemote(modelId);
        if (remote == null || !String.valueOf(remote.brandId).equals(brandId)) {
            return fail("没有找到该遥控器");
        }
        Log.i("RemoteApi", "stat: brand " + brandId + " remote " + modelId + " code " + code);
        return ok(code);
    }

    /** IR data of remote modelId; a non-null brandId must be the remote's brand, keyId names keys ("a,b"). */
    public static ApiResponse queryLegacyData(String brandId, String modelId, String keyId) throws IOException {
        Remote remote = findRemote(modelId);
        if (remote == null || (brandId != null && !String.valueOf(remote.brandId).equals(brandId))) {
            return fail("没有找到该遥控器的红外码");
        }
        return ok(new IrDataList(Collections.singletonList(toIrData(remote, keyId))));
    }

    /** The keys keyId ("a,b") of remote modelId, for testing it with one key. */
    public static ApiResponse<RcTestRemoteKeyListV3> querySingleKeyTest(String brandId, String modelId, String keyId)
            throws IOException {
        Remote remote = findRemote(modelId);
        if (remote == null || (brandId != null && !String.valueOf(remote.brandId).equals(brandId))) {
            return fail("没有找到该遥控器的测试按键");
        }
        return ok(new RcTestRemoteKeyListV3(Collections.singletonList(toIrData(remote, keyId))));
    }

    /**
     * Remote ids of device type categoryId. brandOrChannelId is "brandId_spId_areaId" (or a brand id alone), 0 for
     * any; a non-null keyId keeps the remotes that have that key.
     */
    public static ApiResponse queryCategoryData(String categoryId, String brandOrChannelId, String keyIdOrNull) {
        try {
            int type = Integer.parseInt(categoryId);
            String[] parts = brandOrChannelId.split("_");
            int brandId = Integer.parseInt(parts[0]);
            int spId = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int areaId = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            if (spId != 0 && areaId != 0) {
                Operator operator = findOperator(spId);
                if (operator == null || !operator.areas.contains(areaId)) {
                    return fail("该地区没有这个运营商");
                }
            }
            List<Integer> rids = new ArrayList<>();
            for (Remote remote : data().remotes) {
                if (remote.type == type
                        && (brandId == 0 || remote.brandId == brandId)
                        && (spId == 0 || (remote.sps != null && remote.sps.contains(spId)))
                        && (keyIdOrNull == null || (remote.keys != null && remote.keys.containsKey(keyIdOrNull)))) {
                    rids.add(remote.rid);
                }
            }
            if (rids.isEmpty()) {
                return fail("没有找到遥控器");
            }
            RemoteList list = new RemoteList();
            list.rids = rids;
            return ok(list);
        } catch (NumberFormatException e) {
            return fail("参数错误: " + e.getMessage());
        } catch (IOException e) {
            return fail("数据读取失败: " + e.getMessage());
        }
    }

    /** Area id of a district; names match with or without 省/市/区/县. */
    public static ApiResponse<Integer> queryAreaId(String province, String city, String district) throws IOException {
        for (Province p : data().provinces) {
            if (!sameName(p.name, province)) {
                continue;
            }
            for (City c : p.cities) {
                if (!sameName(c.name, city)) {
                    continue;
                }
                for (District d : c.districts) {
                    if (sameName(d.name, district)) {
                        return ok(d.id);
                    }
                }
            }
        }
        return fail("没有找到该地区: " + province + city + district);
    }

    public static ApiResponse<SpList> queryOperaters(int areaId) throws IOException {
        List<SpList.Sp> sps = new ArrayList<>();
        for (Operator operator : data().operators) {
            if (operator.areas.contains(areaId)) {
                SpList.Sp sp = new SpList.Sp();
                sp.spId = operator.spId;
                sp.spName = operator.spName;
                sp.type = operator.type;
                sps.add(sp);
            }
        }
        if (sps.isEmpty()) {
            return fail("该地区没有运营商");
        }
        SpList list = new SpList();
        list.spList = sps;
        return ok(list);
    }

    /** The set-top boxes an operator hands out, one entry per box brand with the remotes of that brand. */
    public static ApiResponse<StbList> queryIPTV(int spId) throws IOException {
        Map<Integer, StbList.Stb> stbs = new LinkedHashMap<>();
        for (Remote remote : data().remotes) {
            if (remote.type != 1 || remote.sps == null || !remote.sps.contains(spId)) {
                continue;
            }
            StbList.Stb stb = stbs.get(remote.brandId);
            if (stb == null) {
                stb = new StbList.Stb();
                stb.bid = remote.brandId;
                stb.bname = findBrand(remote.brandId).cname;
                stb.remotes = new ArrayList<>();
                stbs.put(remote.brandId, stb);
            }
            StbList.Remote r = new StbList.Remote();
            r.rid = remote.rid;
            stb.remotes.add(r);
        }
        // An operator that hands out no boxes (yet) answers an empty list.
        StbList list = new StbList();
        list.stbList = new ArrayList<>(stbs.values());
        return ok(list);
    }

    public static ApiResponse<BrandList> queryBrandList(int deviceType) throws IOException {
        List<BrandList.Brand> brands = new ArrayList<>();
        for (Brand b : data().brands) {
            if (b.types.contains(deviceType)) {
                BrandList.Brand brand = new BrandList.Brand();
                brand.brandId = b.brandId;
                brand.cname = b.cname;
                brands.add(brand);
            }
        }
        if (brands.isEmpty()) {
            return fail("没有该类设备的品牌");
        }
        BrandList list = new BrandList();
        list.brandList = brands;
        return ok(list);
    }

    public static ApiResponse<LineupList> queryLineups(int areaId, int spId) throws IOException {
        List<LineupList.Lineup> lineups = new ArrayList<>();
        for (Lineup l : lineupsOf(areaId, spId)) {
            LineupList.Lineup lineup = new LineupList.Lineup();
            lineup.lid = l.lid;
            lineup.lname = l.lname;
            lineups.add(lineup);
        }
        if (lineups.isEmpty()) {
            return fail("该地区运营商没有节目单");
        }
        LineupList list = new LineupList();
        list.lineupList = lineups;
        return ok(list);
    }

    /**
     * One step of the manual line-up match. channelList holds the channels the user saw ("num_cid," pairs); the
     * line-ups of the area and operator that show them are kept. One left: code 0 with all its channels. More left:
     * code 1 with the channels they show at the first number where they differ (if they differ nowhere,
     * the first is taken). None left: code 2.
     */
    public static ApiResponse<ManualMatchLineupData> matchLineup(int areaId, int spId, String channelList)
            throws IOException {
        List<Lineup> candidates = lineupsOf(areaId, spId);
        if (candidates.isEmpty()) {
            return fail("该地区运营商没有节目单");
        }
        List<Integer> seenNums = new ArrayList<>();
        if (channelList != null) {
            for (String pair : channelList.split(",")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] numCid = pair.split("_");
                int num = Integer.parseInt(numCid[0]);
                int cid = Integer.parseInt(numCid[1]);
                seenNums.add(num);
                List<Lineup> kept = new ArrayList<>();
                for (Lineup lineup : candidates) {
                    Integer shown = channelsOf(lineup).get(num);
                    if (shown != null && shown == cid) {
                        kept.add(lineup);
                    }
                }
                candidates = kept;
            }
        }
        if (candidates.isEmpty()) {
            return ok(new ManualMatchLineupData(2, new ArrayList<Channel>()));
        }
        TreeSet<Integer> nums = new TreeSet<>();
        for (Lineup lineup : candidates) {
            nums.addAll(channelsOf(lineup).keySet());
        }
        nums.removeAll(seenNums);
        if (candidates.size() > 1) {
            for (int num : nums) {
                Map<Integer, Channel> shown = new LinkedHashMap<>();
                for (Lineup lineup : candidates) {
                    Integer cid = channelsOf(lineup).get(num);
                    if (cid != null && !shown.containsKey(cid)) {
                        shown.put(cid, toChannel(num, cid));
                    }
                }
                if (shown.size() > 1) {
                    return ok(new ManualMatchLineupData(1, new ArrayList<>(shown.values())));
                }
            }
        }
        List<Channel> all = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : channelsOf(candidates.get(0)).entrySet()) {
            all.add(toChannel(entry.getKey(), entry.getValue()));
        }
        return ok(new ManualMatchLineupData(0, all));
    }

    /** Test keys of a device type, as named in the data file ("a,b"). */
    public static String testKeysOf(int deviceType) throws IOException {
        for (DeviceType type : data().types) {
            if (type.id == deviceType) {
                StringBuilder sb = new StringBuilder();
                for (String key : type.testKeys) {
                    sb.append(sb.length() == 0 ? "" : ",").append(key);
                }
                return sb.toString();
            }
        }
        return null;
    }

    /** Pulse-distance coding: head, then each byte LSB first as mark + (0 or 1 space), then the end mark. */
    public static String encodePulses(String head, String bit, String end, int[] bytes) {
        String[] b = bit.split(",");
        StringBuilder sb = new StringBuilder(head);
        for (int value : bytes) {
            for (int i = 0; i < 8; i++) {
                sb.append(',').append(b[0]).append(',').append(((value >> i) & 1) == 1 ? b[2] : b[1]);
            }
        }
        return sb.append(',').append(end).toString();
    }

    private static IrData toIrData(Remote remote, String keyId) {
        List<String> wanted = keyId == null ? null : Arrays.asList(keyId.split(","));
        IrData irData = new IrData();
        irData.rid = remote.rid;
        irData.fre = remote.fre;
        irData.exts = remote.exts;
        irData.keys = new ArrayList<>();
        if (remote.keys != null) {
            int custom = Integer.parseInt(remote.code, 16);
            for (Map.Entry<String, String> key : remote.keys.entrySet()) {
                if (wanted == null || wanted.contains(key.getKey())) {
                    int command = Integer.parseInt(key.getValue(), 16);
                    String pulse = encodePulses(remote.head == null ? NEC_HEAD : remote.head, NEC_BIT, NEC_END,
                            new int[]{custom >> 8, custom & 0xFF, command, ~command & 0xFF});
                    irData.keys.add(new IrData.IrKey(key.getKey(), pulse));
                }
            }
        }
        return irData;
    }

    private static Channel toChannel(int num, int cid) throws IOException {
        for (ChannelInfo info : data().channels) {
            if (info.cid == cid) {
                return new Channel(num, cid, info.name, info.logo);
            }
        }
        return new Channel(num, cid, String.valueOf(cid), "");
    }

    private static Map<Integer, Integer> channelsOf(Lineup lineup) {
        Map<Integer, Integer> channels = new LinkedHashMap<>();
        for (String numCid : lineup.channels) {
            String[] parts = numCid.split(":");
            channels.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        return channels;
    }

    private static List<Lineup> lineupsOf(int areaId, int spId) throws IOException {
        List<Lineup> lineups = new ArrayList<>();
        for (Lineup lineup : data().lineups) {
            if (lineup.spId == spId && lineup.areas.contains(areaId)) {
                lineups.add(lineup);
            }
        }
        return lineups;
    }

    private static Remote findRemote(String rid) throws IOException {
        for (Remote remote : data().remotes) {
            if (String.valueOf(remote.rid).equals(rid)) {
                return remote;
            }
        }
        return null;
    }

    private static Operator findOperator(int spId) throws IOException {
        for (Operator operator : data().operators) {
            if (operator.spId == spId) {
                return operator;
            }
        }
        return null;
    }

    private static Brand findBrand(int brandId) throws IOException {
        for (Brand brand : data().brands) {
            if (brand.brandId == brandId) {
                return brand;
            }
        }
        return null;
    }

    private static boolean sameName(String name, String given) {
        return given != null && trimSuffix(name).equals(trimSuffix(given.trim()));
    }

    private static String trimSuffix(String name) {
        for (String suffix : new String[]{"特别行政区", "自治区", "省", "市", "区", "县"}) {
            if (name.length() > suffix.length() && name.endsWith(suffix)) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }
}
