-- Stand-in data of the map server (stubs/broker/BrokerServer): the schema and demo data that the
-- applets and the main() programs read through it. Loaded by stubs/db/start-db.sh into PostgreSQL
-- with PostGIS; every run drops and creates the tables again. All geometries are in EPSG:5186
-- (Korea 2000 / Central Belt 2010, GRS80 TM, 38N 127E, false easting 200000, false northing 600000).

DROP TABLE IF EXISTS _gmx_style, _gmx_image, _gmx_favorite, _gmx_graphic, lp_pa_cbnd, land_info,
	demo_building, demo_road, demo_poi, lt_c_uzone, demo_sigungu;

-- the four fixed tables of the client
CREATE TABLE _gmx_style (_owner varchar(64), _title varchar(200), _updated varchar(32), _contents text,
	_fixed char(1), _applied char(1));
CREATE TABLE _gmx_image (_type char(1), _name varchar(100), _image bytea);
CREATE TABLE _gmx_favorite (_owner varchar(64), _title varchar(200), _minx float8, _miny float8,
	_maxx float8, _maxy float8, _home char(1));
CREATE TABLE _gmx_graphic (_owner varchar(64), _title varchar(200), _updated varchar(32), _contents text);

-- parcels (continuous cadastral map), 10 x 10 lots of 38 x 28 m; GWSMAP's land info is keyed by pnu
CREATE TABLE lp_pa_cbnd (_gid bigserial PRIMARY KEY, pnu varchar(19) NOT NULL, jibun varchar(20) NOT NULL,
	geom geometry(Polygon,5186) NOT NULL);
INSERT INTO lp_pa_cbnd (pnu, jibun, geom)
SELECT '1114010100' || '1' || lpad((i * 10 + j + 1)::text, 4, '0') || '0000', (i * 10 + j + 1) || '',
	ST_MakeEnvelope(197000 + i * 40, 551000 + j * 30, 197038 + i * 40, 551028 + j * 30, 5186)
FROM generate_series(0, 9) i, generate_series(0, 9) j;

-- land information served as XML by the broker's SVC=GetLandInfo, one row a parcel
CREATE TABLE land_info (pnu varchar(19) PRIMARY KEY, addr varchar(200), jiga varchar(40), jimok varchar(20),
	area varchar(20), owngb varchar(20), share_cnt varchar(10), move_date varchar(8), own_date varchar(8));
INSERT INTO land_info
SELECT pnu, '서울특별시 중구 태평로1가 ' || jibun, (3000000 + _gid * 10000) || ' 원/㎡',
	(ARRAY['대', '도로', '공원', '주차장'])[1 + _gid % 4], round(ST_Area(geom)::numeric, 1)::text,
	(ARRAY['개인', '국유지', '시유지', '법인'])[1 + _gid % 4], (1 + _gid % 3)::text, '20190315', '20200701'
FROM lp_pa_cbnd;

-- buildings with a floor count: the 2.5D view's height column
CREATE TABLE demo_building (_gid bigserial PRIMARY KEY, name varchar(100) NOT NULL, floors integer NOT NULL,
	geom geometry(Polygon,5186) NOT NULL);
INSERT INTO demo_building (name, floors, geom)
SELECT '건물 ' || (i * 10 + j + 1), 1 + (i * 7 + j * 3) % 12,
	ST_MakeEnvelope(197008 + i * 40, 551006 + j * 30, 197030 + i * 40, 551022 + j * 30, 5186)
FROM generate_series(0, 9) i, generate_series(0, 9) j;

-- roads: a grid of straight lines and one bent road across the demo area
CREATE TABLE demo_road (_gid bigserial PRIMARY KEY, name varchar(100) NOT NULL,
	geom geometry(LineString,5186) NOT NULL);
INSERT INTO demo_road (name, geom)
SELECT '세로길 ' || k, ST_SetSRID(ST_MakeLine(ST_MakePoint(196000 + k * 1000, 546000), ST_MakePoint(196000 + k * 1000, 556000)), 5186)
FROM generate_series(0, 8) k;
INSERT INTO demo_road (name, geom)
SELECT '가로길 ' || k, ST_SetSRID(ST_MakeLine(ST_MakePoint(195000, 547000 + k * 1000), ST_MakePoint(205000, 547000 + k * 1000)), 5186)
FROM generate_series(0, 8) k;
INSERT INTO demo_road (name, geom) VALUES
	('세종대로', ST_GeomFromText('LINESTRING(196500 545500,198000 549000,198200 552000,199500 555500)', 5186));

-- points of interest, drawn with the symbol image 'poi' of _gmx_image
CREATE TABLE demo_poi (_gid bigserial PRIMARY KEY, name varchar(100) NOT NULL, kind varchar(20) NOT NULL,
	geom geometry(Point,5186) NOT NULL);
INSERT INTO demo_poi (name, kind, geom) VALUES
	('시청', '관공서', ST_GeomFromText('POINT(198000 551500)', 5186)),
	('덕수궁', '문화', ST_GeomFromText('POINT(197700 551300)', 5186)),
	('광화문', '문화', ST_GeomFromText('POINT(197900 552800)', 5186)),
	('서울역', '교통', ST_GeomFromText('POINT(197200 549800)', 5186)),
	('남산', '공원', ST_GeomFromText('POINT(199300 549600)', 5186));

-- zoning (urban use zones); the theme set-up reads its ucode ordered
CREATE TABLE lt_c_uzone (_gid bigserial PRIMARY KEY, ucode varchar(10) NOT NULL, uname varchar(50) NOT NULL,
	geom geometry(Polygon,5186) NOT NULL);
INSERT INTO lt_c_uzone (ucode, uname, geom)
SELECT (ARRAY['UQA100', 'UQA200', 'UQA300', 'UQA400'])[1 + (i + j) % 4],
	(ARRAY['주거지역', '상업지역', '공업지역', '녹지지역'])[1 + (i + j) % 4],
	ST_MakeEnvelope(195000 + i * 2500, 545000 + j * 2500, 197500 + i * 2500, 547500 + j * 2500, 5186)
FROM generate_series(0, 3) i, generate_series(0, 3) j;

-- districts: the index layer named 시군구 (GMXIDX, the print index map)
CREATE TABLE demo_sigungu (_gid bigserial PRIMARY KEY, sig_cd varchar(5) NOT NULL, sig_kor_nm varchar(40) NOT NULL,
	geom geometry(Polygon,5186) NOT NULL);
INSERT INTO demo_sigungu (sig_cd, sig_kor_nm, geom)
SELECT (11110 + (i * 4 + j) * 30)::text,
	(ARRAY['은평구', '서대문구', '마포구', '영등포구', '종로구', '중구', '용산구', '동작구',
		'성북구', '동대문구', '성동구', '서초구', '노원구', '중랑구', '광진구', '강남구'])[1 + i * 4 + j],
	ST_MakeEnvelope(180000 + i * 10000, 530000 + j * 10000, 190000 + i * 10000, 540000 + j * 10000, 5186)
FROM generate_series(0, 3) i, generate_series(0, 3) j;

-- symbol image: a 16 x 16 red dot
INSERT INTO _gmx_image VALUES ('S', 'poi', decode('iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAOUlEQVR42mNgoAX4jwNQpJkoQ2CK7mhoYMV4DSGkGa8hxGrGacioAVQwgOJopEpCokpSpkpmIhUAAAa6zchksJ7CAAAAAElFTkSuQmCC', 'base64'));

-- the map configuration: styles '시스템 기본설정' (applied) and 'test' of owner admin, and the
-- '_calnovan' default that a new owner's first style is copied from
CREATE TEMP TABLE demo_cfg AS SELECT $cfg$<?xml version='1.0' encoding='UTF-8'?>
<MapConfiguration>
 <StyleDefinition>
  <Style name='parcel'>
   <Text font='Dialog' style='0' minSize='10' maxSize='12' color='0,0,0,255' haloColor='255,255,255,255' haloSize='2' align='CENTER' xoffset='0' yoffset='0'/>
   <Line type='ONE_LINE_SOLID' width='1.0' color='80,80,200,255' arrow='false'/>
   <Fill color='220,230,255,255' opacity='0.4'/>
  </Style>
  <Style name='building'>
   <Text font='Dialog' style='1' minSize='10' maxSize='12' color='60,30,0,255' align='CENTER' xoffset='0' yoffset='0'/>
   <Line type='ONE_LINE_SOLID' width='1.0' color='120,80,40,255' arrow='false'/>
   <Fill color='240,200,150,255' opacity='0.8'/>
  </Style>
  <Style name='road'>
   <Text font='Dialog' style='0' minSize='10' maxSize='12' color='0,0,0,255' haloColor='255,255,255,255' haloSize='2' align='LINEAR' xoffset='0' yoffset='0'/>
   <Line type='TWO_LINE_SOLID' width='5.0' color='230,120,0,255' arrow='false'/>
  </Style>
  <Style name='poi'>
   <Text font='Dialog' style='1' minSize='11' maxSize='12' color='200,0,0,255' haloColor='255,255,255,255' haloSize='2' align='BOTTOM' xoffset='0' yoffset='0'/>
   <Symbol name='poi' minSize='16' maxSize='16' opacity='1.0' xoffset='0' yoffset='0'/>
  </Style>
  <Style name='poi_selected'>
   <Text font='Dialog' style='1' minSize='12' maxSize='14' color='255,0,255,255' haloColor='255,255,0,255' haloSize='3' align='BOTTOM' xoffset='0' yoffset='0'/>
   <Symbol name='poi' minSize='24' maxSize='24' color='255,0,255,255' opacity='1.0' xoffset='0' yoffset='0'/>
  </Style>
  <Style name='uzone'>
   <Line type='ONE_LINE_DASH' width='1.0' color='0,140,0,255' arrow='false'/>
   <Fill color='0,160,0,255' pattern='@HATCH_F_SLASH' opacity='0.3' hatch='2.0'/>
  </Style>
  <Style name='sigungu'>
   <Text font='Dialog' style='1' minSize='11' maxSize='14' color='0,0,120,255' align='CENTER' xoffset='0' yoffset='0'/>
   <Line type='ADMIN_BOUND' width='2.0' color='120,0,120,255' arrow='false'/>
   <Fill color='255,255,255,255' opacity='0.0'/>
  </Style>
  <Style name='selected'>
   <Line type='ONE_LINE_SOLID' width='3.0' color='255,0,0,255' arrow='false'/>
   <Fill color='255,255,0,255' opacity='0.5'/>
  </Style>
 </StyleDefinition>
 <MapDefinition>
  <FullExtent minx='180000' miny='530000' maxx='220000' maxy='570000'/>
  <InitExtent minx='196500' miny='550500' maxx='199000' maxy='552500'/>
  <Scale min='100' max='2000000'/>
  <ThreadPool value='10'/>
  <DrawWithAutoRefresh value='true'/>
  <LabelCollisionLevel value='LAYER'/>
  <Connectors>
   <BrokerConnector name='pelbetro' url='http://127.0.0.1:8080/gmx/PELBETRO' node='gmx'/>
  </Connectors>
 </MapDefinition>
 <IndexDefinition>
  <Index dataset='demo_sigungu' layerId='I1' layerName='시군구' zIndex='1' type='3' visible='true' nodeName='gmx' connector='pelbetro' crs='5186'>
   <Extent pkey='sig_cd' heightColumn='' angleColumn=''>
    <ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>
    <ExtentItem visible='true' name='sig_cd' alias='코드' type='STRING'/>
    <ExtentItem visible='true' name='sig_kor_nm' alias='시군구' type='STRING'/>
    <ExtentItem visible='false' name='geom' alias='geom' type='WKB'/>
   </Extent>
   <Style default='sigungu' searched='selected' selected='selected' themeColumn='' theme='false' range='false'/>
  </Index>
 </IndexDefinition>
 <LayerDefinition>
  <LayerGroup>
   <GroupItem name='배경' index='1'/>
   <GroupItem name='기본도' index='2'/>
   <GroupItem name='지적' index='3'/>
  </LayerGroup>
  <Layer dataset='TmsMap' layerName='배경지도' groupName='배경' zIndex='1' type='200' connector='pelbetro' visible='true' minScale='0' maxScale='2000000'>
   <AppParam xOffset='0' yOffset='0' ver=''>
    <Ellipsoid name='GRS80' a='6378137' f='298.257222101'/>
    <Base name='5186' xn='600000' ye='200000' lat='38' lon='127' sf='1'/>
   </AppParam>
   <TileBaseParam tileSize='256' minx='180000' miny='530000' maxx='220000' maxy='570000' format='png'>
    <Ellipsoid name='GRS80' a='6378137' f='298.257222101'/>
    <Base name='5186' xn='600000' ye='200000' lat='38' lon='127' sf='1'/>
    <BaseURL>http://127.0.0.1:8080/gmx/tiles/</BaseURL>
    <ZoomScale level='12' scale='64'/>
   </TileBaseParam>
  </Layer>
  <Layer dataset='lt_c_uzone' layerId='L1' layerName='용도지역' groupName='기본도' zIndex='5' type='3' nodeName='gmx' connector='pelbetro' visible='true' selectable='true' minScale='0' maxScale='200000' crs='5186'>
   <Extent pkey='_gid' heightColumn='' angleColumn=''>
    <ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>
    <ExtentItem visible='true' name='ucode' alias='용도코드' type='STRING'/>
    <ExtentItem visible='true' name='uname' alias='용도지역' type='STRING'/>
    <ExtentItem visible='false' name='geom' alias='geom' type='WKB'/>
   </Extent>
   <Style default='uzone' searched='selected' selected='selected' themeColumn='' theme='false' range='false'/>
  </Layer>
  <Layer dataset='lp_pa_cbnd' layerId='L2' layerName='연속지적도' groupName='지적' zIndex='10' type='3' nodeName='gmx' connector='pelbetro' visible='true' selectable='true' minScale='0' maxScale='20000' crs='5186'>
   <Extent pkey='pnu' heightColumn='' angleColumn=''>
    <ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>
    <ExtentItem visible='true' name='pnu' alias='PNU' type='STRING'/>
    <ExtentItem visible='true' name='jibun' alias='지번' type='STRING'/>
    <ExtentItem visible='false' name='geom' alias='geom' type='GMX'/>
   </Extent>
   <Style default='parcel' searched='selected' selected='selected' themeColumn='' theme='false' range='false'/>
   <Label visible='true' angled='false'><LabelItem column='jibun' minScale='0' maxScale='5000'/></Label>
  </Layer>
  <Layer dataset='demo_building' layerId='L3' layerName='건물' groupName='기본도' zIndex='20' type='3' nodeName='gmx' connector='pelbetro' visible='true' selectable='true' minScale='0' maxScale='20000' crs='5186'>
   <Extent pkey='_gid' heightColumn='floors' angleColumn=''>
    <ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>
    <ExtentItem visible='true' name='name' alias='건물명' type='STRING'/>
    <ExtentItem visible='true' name='floors' alias='층수' type='INTEGER'/>
    <ExtentItem visible='false' name='geom' alias='geom' type='WKB'/>
   </Extent>
   <Style default='building' searched='selected' selected='selected' themeColumn='' theme='false' range='false'/>
   <Label visible='true' angled='false'><LabelItem column='name' minScale='0' maxScale='3000'/></Label>
   <Menu visible='true' minScale='0' maxScale='20000'>
    <MenuItem name='건물 정보' cmd='info'/>
    <MenuItem name='건물 편집' cmd='edit'/>
   </Menu>
  </Layer>
  <Layer dataset='demo_road' layerId='L4' layerName='도로' groupName='기본도' zIndex='30' type='2' nodeName='gmx' connector='pelbetro' visible='true' selectable='true' minScale='0' maxScale='500000' crs='5186'>
   <Extent pkey='_gid' heightColumn='' angleColumn=''>
    <ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>
    <ExtentItem visible='true' name='name' alias='도로명' type='STRING'/>
    <ExtentItem visible='false' name='geom' alias='geom' type='WKB'/>
   </Extent>
   <Style default='road' searched='selected' selected='selected' themeColumn='' theme='false' range='false'/>
   <Label visible='true' angled='true'><LabelItem column='name' minScale='0' maxScale='50000'/></Label>
  </Layer>
  <Layer dataset='demo_poi' layerId='L5' layerName='관심지점' groupName='기본도' zIndex='40' type='1' nodeName='gmx' connector='pelbetro' visible='true' selectable='true' minScale='0' maxScale='500000' crs='5186'>
   <Extent pkey='name' heightColumn='' angleColumn=''>
    <ExtentItem visible='false' name='_gid' alias='ID' type='LONG'/>
    <ExtentItem visible='true' name='name' alias='이름' type='STRING'/>
    <ExtentItem visible='true' name='kind' alias='종류' type='STRING'/>
    <ExtentItem visible='false' name='geom' alias='geom' type='WKB'/>
   </Extent>
   <Style default='poi' searched='poi_selected' selected='poi_selected' themeColumn='' theme='false' range='false'/>
   <Label visible='true' angled='false'><LabelItem column='name' minScale='0' maxScale='100000'/></Label>
   <Symbol visible='true' angled='false' minScale='0' maxScale='500000'/>
  </Layer>
 </LayerDefinition>
</MapConfiguration>$cfg$ AS x;

INSERT INTO _gmx_style SELECT o, t, '20240101', x, f, a
FROM demo_cfg, (VALUES ('admin', '시스템 기본설정', 'T', 'T'), ('admin', 'test', 'F', 'F'), ('_calnovan', '시스템 기본설정', 'T', 'T')) s (o, t, f, a);
INSERT INTO _gmx_favorite VALUES ('admin', '시청 주변', 197500, 551000, 198500, 551800, 'F');
