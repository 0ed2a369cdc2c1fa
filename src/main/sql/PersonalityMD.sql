-- PersonalityMD.db, the database that DatabaseHelper copies from the assets on first start.
-- The build runs it through sqlite3; the user tables start empty.
CREATE TABLE UserData (UserGUID TEXT, UserMAC TEXT, UserName TEXT, UserStreet TEXT, UserCity TEXT,
  UserStateProv TEXT, UserCountry TEXT, UserEmail TEXT, UserEmailValidDT TEXT, UserOptions INTEGER,
  UserLogonDT INTEGER, UserStatus TEXT, CyberevID TEXT, CyberevLoginName TEXT, CyberevPwd TEXT,
  UserPercent INTEGER, UserCount INTEGER, UserFB TEXT);
CREATE TABLE UserLocation (_id INTEGER PRIMARY KEY, Latitude REAL, Longitude REAL);
CREATE TABLE UserLog (_id INTEGER PRIMARY KEY, LogDT INTEGER, Entry TEXT);
CREATE TABLE BainModule (_id INTEGER PRIMARY KEY, ItemName TEXT);
CREATE TABLE BainCategory (_id INTEGER PRIMARY KEY, ItemName TEXT, ModuleID INTEGER);
CREATE TABLE BainStatement (_id INTEGER PRIMARY KEY, CategoryID INTEGER, Seq INTEGER, Statement TEXT);
CREATE TABLE BainResponse (_id INTEGER PRIMARY KEY AUTOINCREMENT, StatementID INTEGER, Likely INTEGER,
  Good INTEGER, Status INTEGER DEFAULT 0);
-- A Likely or Good threshold above 0 is met by an answer at or above it, one below 0 by an answer
-- at or below its absolute value; a Good of 0 takes any answer.
CREATE TABLE BainScoring (StatementID INTEGER, c5 TEXT, Prefix TEXT, Trait TEXT, characteristic TEXT,
  Likely INTEGER, Good INTEGER);
CREATE TABLE CBRXref (cbrid INTEGER, ishrinkid INTEGER, tablename TEXT);

INSERT INTO BainModule VALUES (1, 'Personality');
INSERT INTO BainCategory VALUES (40, 'Self Exam', 1);

-- One statement a trait, the Big 5 factors taking turns: E, A, O, C, N. Low is the trait's opposite.
CREATE TEMP TABLE Seed (Seq INTEGER, High TEXT, Low TEXT);
INSERT INTO Seed VALUES
(1,'talkative','quiet'),
(2,'kind','blunt'),
(3,'curious','conventional'),
(4,'organised','disorganised'),
(5,'anxious','relaxed'),
(6,'outgoing','reserved'),
(7,'helpful','self-reliant'),
(8,'imaginative','practical'),
(9,'reliable','unpredictable'),
(10,'moody','even-tempered'),
(11,'energetic','calm'),
(12,'trusting','sceptical'),
(13,'creative','traditional'),
(14,'thorough','careless'),
(15,'tense','calm'),
(16,'sociable','private'),
(17,'forgiving','exacting'),
(18,'artistic','down-to-earth'),
(19,'hard-working','easygoing about work'),
(20,'irritable','patient'),
(21,'assertive','modest'),
(22,'patient','impatient'),
(23,'inventive','routine-minded'),
(24,'disciplined','flexible'),
(25,'self-conscious','self-assured'),
(26,'cheerful','serious'),
(27,'generous','thrifty'),
(28,'open-minded','wary of change'),
(29,'punctual','late'),
(30,'worried','carefree'),
(31,'lively','restrained'),
(32,'cooperative','competitive'),
(33,'reflective','matter-of-fact'),
(34,'tidy','messy'),
(35,'sensitive','thick-skinned'),
(36,'bold','cautious'),
(37,'considerate','direct'),
(38,'original','predictable'),
(39,'careful','hasty'),
(40,'restless','settled'),
(41,'adventurous','careful'),
(42,'polite','outspoken'),
(43,'insightful','literal'),
(44,'efficient','slow'),
(45,'insecure','secure'),
(46,'enthusiastic','measured'),
(47,'gentle','tough'),
(48,'philosophical','concrete'),
(49,'persistent','easily distracted'),
(50,'impulsive','controlled'),
(51,'friendly','formal'),
(52,'sympathetic','detached'),
(53,'broad-minded','focused'),
(54,'methodical','improvising'),
(55,'nervous','poised'),
(56,'spontaneous','deliberate'),
(57,'caring','aloof'),
(58,'inquisitive','content'),
(59,'responsible','carefree'),
(60,'emotional','unemotional'),
(61,'confident','shy'),
(62,'tolerant','critical'),
(63,'unconventional','orthodox'),
(64,'ambitious','unambitious'),
(65,'easily upset','unflappable'),
(66,'playful','composed'),
(67,'accommodating','stubborn'),
(68,'visionary','realistic'),
(69,'prepared','last-minute'),
(70,'pessimistic','optimistic'),
(71,'expressive','low-key'),
(72,'humble','proud'),
(73,'complex','straightforward'),
(74,'dutiful','casual'),
(75,'stressed','at ease'),
(76,'active','unhurried'),
(77,'good-natured','demanding'),
(78,'experimental','consistent'),
(79,'deliberate','impulsive'),
(80,'touchy','easygoing'),
(81,'warm','cool'),
(82,'soft-hearted','hard-headed'),
(83,'aesthetic','plain'),
(84,'precise','approximate'),
(85,'fearful','fearless'),
(86,'gregarious','solitary'),
(87,'obliging','independent'),
(88,'intellectual','hands-on'),
(89,'focused','scattered'),
(90,'gloomy','contented'),
(91,'upbeat','steady'),
(92,'agreeable','argumentative'),
(93,'idealistic','pragmatic'),
(94,'self-controlled','unrestrained'),
(95,'jealous','trusting'),
(96,'daring','guarded'),
(97,'warm-hearted','cool-headed'),
(98,'witty','earnest'),
(99,'conscientious','lax'),
(100,'vulnerable','resilient');
INSERT INTO BainStatement SELECT 500 + Seq, 40, Seq, 'I am ' || High || '.' FROM Seed;
INSERT INTO CBRXref SELECT 1500 + Seq, 500 + Seq, 'BainStatement' FROM Seed;
INSERT INTO BainScoring SELECT 500 + Seq, substr('EAOCN', (Seq - 1) % 5 + 1, 1), 'high', High,
  CASE (Seq - 1) / 5 % 4 WHEN 0 THEN 'characteristic' WHEN 1 THEN 'provisional'
  WHEN 2 THEN 'tendencies' ELSE 'ending statement' END, 6, 0 FROM Seed;
INSERT INTO BainScoring SELECT 500 + Seq, substr('EAOCN', (Seq - 1) % 5 + 1, 1), 'low', Low,
  'criticism', -3, 0 FROM Seed;
