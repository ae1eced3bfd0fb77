-- The app's local database, in its plainest working form. tools/build-db.sh builds
-- src/main/assets/qualevex.db and src/main/assets/databases/qualevex.db from this script.
-- Zone ids (ZONAAVISOS.ID = LOCALIDAD.ZNA_COMARCAL), municipality, beach, mountain and radar ids
-- match the data set of the local weather server in stubs/.
CREATE TABLE MANTENIMIENTO (Version INTEGER);
CREATE TABLE PROVINCIA (ID TEXT PRIMARY KEY, NOMBRE TEXT, ID_AVISOS TEXT);
CREATE TABLE CCAA (ID TEXT PRIMARY KEY, NOMBRE TEXT);
CREATE TABLE ZONAAVISOS (ID TEXT PRIMARY KEY, NOMBRE TEXT, ID_CCAA TEXT, ZONA_PADRE TEXT);
CREATE TABLE LOCALIDAD (ID TEXT PRIMARY KEY, ID_OLD TEXT, CAPITAL TEXT, NOMBRE TEXT, NOMBRE_NORMALIZADO TEXT,
  URL TEXT, ALTITUD TEXT, ZNA_COMARCAL TEXT, NUM_HAB TEXT, DESTACADA TEXT,
  LATITUD TEXT, LONGITUD TEXT, NUMLATITUD TEXT, NUMLONGITUD TEXT);
CREATE TABLE PLAYA (ID TEXT PRIMARY KEY, NOMBRE TEXT, NOMBRE_NORMALIZADO TEXT, ID_ZONA_PLAYA TEXT, ID_LOC TEXT,
  LATITUD TEXT, LONGITUD TEXT);
CREATE TABLE LISTA_MUNICIPIOS (ID TEXT, TIPO INTEGER, PROVINCIA TEXT, ESFAVORITO INTEGER, ESVISITADO INTEGER);
CREATE TABLE MONTANA (ID TEXT PRIMARY KEY, NOMBRE TEXT);
CREATE TABLE RADAR (ID TEXT PRIMARY KEY, NOMBRE TEXT, FORMA_AREA TEXT, COOR_AREA TEXT, ID_PROVINCIA TEXT, IMAGEN_AREA TEXT);

INSERT INTO MANTENIMIENTO VALUES (9);

INSERT INTO PROVINCIA VALUES ('28','Madrid','7228'), ('46','Valencia','7746'), ('08','Barcelona','7708');
INSERT INTO CCAA VALUES ('13','Comunidad de Madrid'), ('10','Comunitat Valenciana'), ('09','Cataluña');
INSERT INTO ZONAAVISOS VALUES
  ('722801','Sierra de Madrid','13','7228'),
  ('722802','Metropolitana y Henares','13','7228'),
  ('774601','Litoral norte de Valencia','10','7746'),
  ('774602','Litoral sur de Valencia','10','7746'),
  ('770801','Litoral de Barcelona','09','7708'),
  ('770802','Prelitoral de Barcelona','09','7708');

INSERT INTO LOCALIDAD VALUES
  ('id28079','28079','1','Madrid','madrid','madrid-id28079','657','722802','3300000','1','40º25''N','03º42''W','40.4165','-3.7026'),
  ('id28065','28065','0','Getafe','getafe','getafe-id28065','623','722802','185000','0','40º18''N','03º43''W','40.3057','-3.7329'),
  ('id28006','28006','0','Alcobendas','alcobendas','alcobendas-id28006','670','722802','117000','0','40º32''N','03º38''W','40.5475','-3.6420'),
  ('id28093','28093','0','Navacerrada','navacerrada','navacerrada-id28093','1203','722801','3100','0','40º43''N','04º00''W','40.7300','-4.0130'),
  ('id46250','46250','1','València','valencia','valencia-id46250','15','774601','800000','1','39º28''N','00º22''W','39.4699','-0.3763'),
  ('id46131','46131','0','Gandia','gandia','gandia-id46131','22','774602','75000','0','38º58''N','00º10''W','38.9681','-0.1830'),
  ('id08019','08019','1','Barcelona','barcelona','barcelona-id08019','12','770801','1600000','1','41º23''N','02º10''E','41.3874','2.1686'),
  ('id08270','08270','0','Sitges','sitges','sitges-id08270','10','770801','29000','0','41º14''N','01º48''E','41.2370','1.8059'),
  ('id08187','08187','0','Sabadell','sabadell','sabadell-id08187','190','770802','215000','0','41º33''N','02º06''E','41.5433','2.1094');

INSERT INTO PLAYA VALUES
  ('4625001','Playa de la Malva-rosa','playa de la malva-rosa','4625001','id46250','39.48','-0.32'),
  ('4625002','Playa del Cabanyal','playa del cabanyal','4625002','id46250','39.47','-0.32'),
  ('4613101','Playa Nord de Gandia','playa nord de gandia','4613101','id46131','38.99','-0.16'),
  ('0801901','Platja de la Barceloneta','platja de la barceloneta','0801901','id08019','41.38','2.19'),
  ('0827001','Platja de Sant Sebastià','platja de sant sebastia','0827001','id08270','41.23','1.81');

INSERT INTO LISTA_MUNICIPIOS VALUES
  ('4625001',1,'Valencia',0,0), ('0801901',1,'Barcelona',0,0), ('4613101',2,'Valencia',1,1);

INSERT INTO MONTANA VALUES ('gre1','Sierra de Guadarrama'), ('ibe1','Sistema Ibérico'), ('pca1','Pirineo catalán');

INSERT INTO RADAR VALUES
  ('ma','Madrid','circle','40.2,-3.7,240','28','ma.png'),
  ('va','Valencia','circle','39.2,-0.4,240','46','va.png'),
  ('ba','Barcelona','circle','41.4,1.9,240','08','ba.png');
