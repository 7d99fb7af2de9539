/*
 * Holds fixed lookup data and no behavior: 435 int constants whose values all lie between 0 and
 * 64, then 130 int arrays of large id values, many of which share single values or whole runs of
 * values. The class comment calls the constants attribute indexes and the arrays attribute id
 * lists, so a reader takes an id out of an array with a constant as the position. Nothing in this
 * class ties any particular constant to any particular array. Every field is public, static and
 * final: the constants are fixed at compile time, while each array is one shared object whose
 * length is fixed but whose entries any code can still write.
 */
package app.resources;

/**
 * Attribute index constants and attribute id arrays.
 */
public final class ResourceIds {
	/**
	 * Each int field here is a constant variable, so javac copies its value into every class that
	 * reads it. A changed value reaches a reader only after that reader is recompiled. Reading one
	 * of these constants does not by itself initialize this class or build its arrays.
	 */
	public static final int RES_ID_001 = 3;
	public static final int RES_ID_002 = 1;
	/**
	 * Holds the same value, 3, as RES_ID_001, so the two read the same position of any array.
	 * Being compile-time constants they can serve as case labels, but javac rejects two of them
	 * with equal values as labels in the same switch, since that makes a duplicate label.
	 */
	public static final int RES_ID_003 = 3;
	public static final int RES_ID_004 = 5;
	/**
	 * A value of 0 selects the first entry of an array. Applied to the empty RES_IDS_004, even
	 * this index throws ArrayIndexOutOfBoundsException, because no position exists there.
	 */
	public static final int RES_ID_005 = 0;
	public static final int RES_ID_006 = 9;
	public static final int RES_ID_007 = 2;
	public static final int RES_ID_008 = 9;
	/**
	 * Position 18 needs an array of at least 19 entries. As a worked example, against the 29-entry
	 * RES_IDS_001 it reads the nineteenth value, 2130969119. Against any array of 18 entries or
	 * fewer, such as the 13-entry RES_IDS_025, the read throws ArrayIndexOutOfBoundsException.
	 */
	public static final int RES_ID_009 = 18;
	public static final int RES_ID_010 = 1;
	public static final int RES_ID_011 = 4;
	public static final int RES_ID_012 = 4;
	public static final int RES_ID_013 = 6;
	public static final int RES_ID_014 = 1;
	public static final int RES_ID_015 = 10;
	public static final int RES_ID_016 = 3;
	public static final int RES_ID_017 = 10;
	public static final int RES_ID_018 = 19;
	public static final int RES_ID_019 = 2;
	public static final int RES_ID_020 = 5;
	public static final int RES_ID_021 = 0;
	public static final int RES_ID_022 = 5;
	public static final int RES_ID_023 = 7;
	public static final int RES_ID_024 = 11;
	public static final int RES_ID_025 = 4;
	public static final int RES_ID_026 = 11;
	public static final int RES_ID_027 = 20;
	public static final int RES_ID_028 = 3;
	public static final int RES_ID_029 = 6;
	public static final int RES_ID_030 = 1;
	public static final int RES_ID_031 = 6;
	public static final int RES_ID_032 = 8;
	public static final int RES_ID_033 = 0;
	public static final int RES_ID_034 = 12;
	public static final int RES_ID_035 = 5;
	public static final int RES_ID_036 = 12;
	public static final int RES_ID_037 = 21;
	public static final int RES_ID_038 = 4;
	public static final int RES_ID_039 = 7;
	public static final int RES_ID_040 = 2;
	public static final int RES_ID_041 = 7;
	public static final int RES_ID_042 = 9;
	public static final int RES_ID_043 = 1;
	public static final int RES_ID_044 = 13;
	public static final int RES_ID_045 = 6;
	public static final int RES_ID_046 = 13;
	public static final int RES_ID_047 = 22;
	public static final int RES_ID_048 = 5;
	public static final int RES_ID_049 = 8;
	public static final int RES_ID_050 = 8;
	public static final int RES_ID_051 = 10;
	public static final int RES_ID_052 = 14;
	public static final int RES_ID_053 = 7;
	public static final int RES_ID_054 = 14;
	public static final int RES_ID_055 = 23;
	public static final int RES_ID_056 = 6;
	public static final int RES_ID_057 = 9;
	public static final int RES_ID_058 = 0;
	public static final int RES_ID_059 = 9;
	public static final int RES_ID_060 = 11;
	public static final int RES_ID_061 = 0;
	public static final int RES_ID_062 = 15;
	public static final int RES_ID_063 = 8;
	public static final int RES_ID_064 = 15;
	public static final int RES_ID_065 = 24;
	public static final int RES_ID_066 = 10;
	public static final int RES_ID_067 = 1;
	public static final int RES_ID_068 = 10;
	public static final int RES_ID_069 = 12;
	public static final int RES_ID_070 = 1;
	public static final int RES_ID_071 = 16;
	public static final int RES_ID_072 = 9;
	public static final int RES_ID_073 = 16;
	public static final int RES_ID_074 = 25;
	public static final int RES_ID_075 = 11;
	public static final int RES_ID_076 = 2;
	public static final int RES_ID_077 = 11;
	public static final int RES_ID_078 = 13;
	public static final int RES_ID_079 = 2;
	public static final int RES_ID_080 = 17;
	public static final int RES_ID_081 = 10;
	public static final int RES_ID_082 = 17;
	public static final int RES_ID_083 = 26;
	public static final int RES_ID_084 = 12;
	public static final int RES_ID_085 = 3;
	public static final int RES_ID_086 = 12;
	public static final int RES_ID_087 = 14;
	public static final int RES_ID_088 = 18;
	public static final int RES_ID_089 = 11;
	public static final int RES_ID_090 = 18;
	public static final int RES_ID_091 = 27;
	public static final int RES_ID_092 = 13;
	public static final int RES_ID_093 = 4;
	public static final int RES_ID_094 = 15;
	public static final int RES_ID_095 = 15;
	public static final int RES_ID_096 = 0;
	public static final int RES_ID_097 = 19;
	public static final int RES_ID_098 = 12;
	public static final int RES_ID_099 = 19;
	public static final int RES_ID_100 = 28;
	public static final int RES_ID_101 = 14;
	public static final int RES_ID_102 = 5;
	public static final int RES_ID_103 = 16;
	public static final int RES_ID_104 = 16;
	public static final int RES_ID_105 = 1;
	public static final int RES_ID_106 = 20;
	public static final int RES_ID_107 = 13;
	public static final int RES_ID_108 = 20;
	public static final int RES_ID_109 = 29;
	public static final int RES_ID_110 = 15;
	public static final int RES_ID_111 = 6;
	public static final int RES_ID_112 = 19;
	public static final int RES_ID_113 = 2;
	public static final int RES_ID_114 = 14;
	public static final int RES_ID_115 = 21;
	public static final int RES_ID_116 = 30;
	public static final int RES_ID_117 = 16;
	public static final int RES_ID_118 = 7;
	public static final int RES_ID_119 = 0;
	public static final int RES_ID_120 = 20;
	public static final int RES_ID_121 = 15;
	public static final int RES_ID_122 = 22;
	public static final int RES_ID_123 = 31;
	public static final int RES_ID_124 = 17;
	public static final int RES_ID_125 = 8;
	public static final int RES_ID_126 = 16;
	public static final int RES_ID_127 = 23;
	public static final int RES_ID_128 = 32;
	public static final int RES_ID_129 = 18;
	public static final int RES_ID_130 = 9;
	/**
	 * This constant and the next two all hold 0, and RES_ID_139 through RES_ID_141 all hold 1.
	 * Equal values mean only that they read the same position. Changing one of them leaves the
	 * others as they are, so each must be set on its own.
	 */
	public static final int RES_ID_131 = 0;
	public static final int RES_ID_132 = 0;
	public static final int RES_ID_133 = 0;
	public static final int RES_ID_134 = 17;
	public static final int RES_ID_135 = 24;
	public static final int RES_ID_136 = 33;
	public static final int RES_ID_137 = 19;
	public static final int RES_ID_138 = 10;
	public static final int RES_ID_139 = 1;
	public static final int RES_ID_140 = 1;
	public static final int RES_ID_141 = 1;
	public static final int RES_ID_142 = 18;
	public static final int RES_ID_143 = 25;
	public static final int RES_ID_144 = 34;
	public static final int RES_ID_145 = 20;
	public static final int RES_ID_146 = 11;
	public static final int RES_ID_147 = 2;
	public static final int RES_ID_148 = 2;
	public static final int RES_ID_149 = 19;
	public static final int RES_ID_150 = 35;
	public static final int RES_ID_151 = 21;
	public static final int RES_ID_152 = 12;
	public static final int RES_ID_153 = 0;
	public static final int RES_ID_154 = 20;
	public static final int RES_ID_155 = 0;
	public static final int RES_ID_156 = 36;
	public static final int RES_ID_157 = 22;
	public static final int RES_ID_158 = 13;
	public static final int RES_ID_159 = 1;
	public static final int RES_ID_160 = 21;
	public static final int RES_ID_161 = 1;
	public static final int RES_ID_162 = 37;
	public static final int RES_ID_163 = 23;
	public static final int RES_ID_164 = 14;
	public static final int RES_ID_165 = 0;
	public static final int RES_ID_166 = 2;
	public static final int RES_ID_167 = 0;
	public static final int RES_ID_168 = 2;
	public static final int RES_ID_169 = 38;
	public static final int RES_ID_170 = 24;
	public static final int RES_ID_171 = 15;
	public static final int RES_ID_172 = 1;
	public static final int RES_ID_173 = 3;
	public static final int RES_ID_174 = 1;
	public static final int RES_ID_175 = 3;
	public static final int RES_ID_176 = 39;
	public static final int RES_ID_177 = 25;
	public static final int RES_ID_178 = 16;
	public static final int RES_ID_179 = 2;
	public static final int RES_ID_180 = 4;
	public static final int RES_ID_181 = 0;
	public static final int RES_ID_182 = 4;
	public static final int RES_ID_183 = 40;
	public static final int RES_ID_184 = 26;
	public static final int RES_ID_185 = 17;
	public static final int RES_ID_186 = 6;
	public static final int RES_ID_187 = 1;
	public static final int RES_ID_188 = 5;
	public static final int RES_ID_189 = 41;
	public static final int RES_ID_190 = 27;
	public static final int RES_ID_191 = 18;
	public static final int RES_ID_192 = 7;
	public static final int RES_ID_193 = 2;
	public static final int RES_ID_194 = 6;
	public static final int RES_ID_195 = 42;
	public static final int RES_ID_196 = 28;
	public static final int RES_ID_197 = 19;
	public static final int RES_ID_198 = 8;
	public static final int RES_ID_199 = 0;
	public static final int RES_ID_200 = 3;
	public static final int RES_ID_201 = 7;
	public static final int RES_ID_202 = 43;
	public static final int RES_ID_203 = 0;
	public static final int RES_ID_204 = 29;
	public static final int RES_ID_205 = 9;
	public static final int RES_ID_206 = 4;
	public static final int RES_ID_207 = 8;
	public static final int RES_ID_208 = 44;
	public static final int RES_ID_209 = 2;
	public static final int RES_ID_210 = 30;
	public static final int RES_ID_211 = 0;
	public static final int RES_ID_212 = 0;
	public static final int RES_ID_213 = 0;
	public static final int RES_ID_214 = 5;
	public static final int RES_ID_215 = 9;
	public static final int RES_ID_216 = 45;
	public static final int RES_ID_217 = 1;
	public static final int RES_ID_218 = 1;
	public static final int RES_ID_219 = 0;
	public static final int RES_ID_220 = 31;
	public static final int RES_ID_221 = 1;
	public static final int RES_ID_222 = 1;
	public static final int RES_ID_223 = 0;
	public static final int RES_ID_224 = 0;
	public static final int RES_ID_225 = 6;
	public static final int RES_ID_226 = 10;
	public static final int RES_ID_227 = 46;
	public static final int RES_ID_228 = 7;
	public static final int RES_ID_229 = 1;
	public static final int RES_ID_230 = 32;
	public static final int RES_ID_231 = 2;
	public static final int RES_ID_232 = 1;
	public static final int RES_ID_233 = 1;
	public static final int RES_ID_234 = 7;
	public static final int RES_ID_235 = 12;
	public static final int RES_ID_236 = 47;
	public static final int RES_ID_237 = 5;
	public static final int RES_ID_238 = 2;
	public static final int RES_ID_239 = 33;
	public static final int RES_ID_240 = 2;
	public static final int RES_ID_241 = 2;
	public static final int RES_ID_242 = 0;
	public static final int RES_ID_243 = 14;
	public static final int RES_ID_244 = 48;
	public static final int RES_ID_245 = 0;
	public static final int RES_ID_246 = 5;
	public static final int RES_ID_247 = 3;
	public static final int RES_ID_248 = 34;
	public static final int RES_ID_249 = 3;
	public static final int RES_ID_250 = 3;
	public static final int RES_ID_251 = 1;
	public static final int RES_ID_252 = 49;
	public static final int RES_ID_253 = 3;
	public static final int RES_ID_254 = 10;
	public static final int RES_ID_255 = 4;
	public static final int RES_ID_256 = 35;
	public static final int RES_ID_257 = 4;
	public static final int RES_ID_258 = 4;
	public static final int RES_ID_259 = 2;
	public static final int RES_ID_260 = 0;
	public static final int RES_ID_261 = 50;
	public static final int RES_ID_262 = 3;
	public static final int RES_ID_263 = 7;
	public static final int RES_ID_264 = 6;
	public static final int RES_ID_265 = 5;
	public static final int RES_ID_266 = 36;
	public static final int RES_ID_267 = 5;
	public static final int RES_ID_268 = 5;
	public static final int RES_ID_269 = 3;
	public static final int RES_ID_270 = 51;
	public static final int RES_ID_271 = 7;
	public static final int RES_ID_272 = 6;
	public static final int RES_ID_273 = 37;
	public static final int RES_ID_274 = 6;
	public static final int RES_ID_275 = 6;
	public static final int RES_ID_276 = 4;
	public static final int RES_ID_277 = 0;
	public static final int RES_ID_278 = 52;
	public static final int RES_ID_279 = 8;
	public static final int RES_ID_280 = 7;
	public static final int RES_ID_281 = 39;
	public static final int RES_ID_282 = 7;
	public static final int RES_ID_283 = 7;
	public static final int RES_ID_284 = 5;
	public static final int RES_ID_285 = 1;
	public static final int RES_ID_286 = 53;
	public static final int RES_ID_287 = 4;
	public static final int RES_ID_288 = 8;
	public static final int RES_ID_289 = 40;
	public static final int RES_ID_290 = 8;
	public static final int RES_ID_291 = 8;
	public static final int RES_ID_292 = 6;
	public static final int RES_ID_293 = 2;
	public static final int RES_ID_294 = 54;
	public static final int RES_ID_295 = 9;
	public static final int RES_ID_296 = 41;
	public static final int RES_ID_297 = 9;
	public static final int RES_ID_298 = 9;
	public static final int RES_ID_299 = 7;
	public static final int RES_ID_300 = 0;
	public static final int RES_ID_301 = 3;
	/**
	 * Values do not follow name order: RES_ID_301 holds 3 and this one holds 57. A new constant's
	 * value therefore cannot be inferred from its neighbours and has to match the position it must
	 * read in the array it is used with.
	 */
	public static final int RES_ID_302 = 57;
	public static final int RES_ID_303 = 10;
	public static final int RES_ID_304 = 10;
	public static final int RES_ID_305 = 8;
	public static final int RES_ID_306 = 4;
	public static final int RES_ID_307 = 58;
	public static final int RES_ID_308 = 11;
	public static final int RES_ID_309 = 0;
	public static final int RES_ID_310 = 0;
	public static final int RES_ID_311 = 0;
	public static final int RES_ID_312 = 9;
	public static final int RES_ID_313 = 0;
	public static final int RES_ID_314 = 5;
	public static final int RES_ID_315 = 59;
	public static final int RES_ID_316 = 2;
	public static final int RES_ID_317 = 2;
	public static final int RES_ID_318 = 12;
	public static final int RES_ID_319 = 1;
	public static final int RES_ID_320 = 0;
	public static final int RES_ID_321 = 1;
	public static final int RES_ID_322 = 1;
	public static final int RES_ID_323 = 0;
	public static final int RES_ID_324 = 1;
	public static final int RES_ID_325 = 6;
	public static final int RES_ID_326 = 60;
	public static final int RES_ID_327 = 3;
	public static final int RES_ID_328 = 5;
	public static final int RES_ID_329 = 13;
	public static final int RES_ID_330 = 2;
	public static final int RES_ID_331 = 2;
	public static final int RES_ID_332 = 2;
	public static final int RES_ID_333 = 1;
	public static final int RES_ID_334 = 0;
	public static final int RES_ID_335 = 2;
	public static final int RES_ID_336 = 7;
	public static final int RES_ID_337 = 61;
	public static final int RES_ID_338 = 2;
	public static final int RES_ID_339 = 14;
	public static final int RES_ID_340 = 3;
	public static final int RES_ID_341 = 3;
	public static final int RES_ID_342 = 3;
	public static final int RES_ID_343 = 1;
	public static final int RES_ID_344 = 8;
	public static final int RES_ID_345 = 62;
	public static final int RES_ID_346 = 15;
	public static final int RES_ID_347 = 4;
	public static final int RES_ID_348 = 4;
	public static final int RES_ID_349 = 4;
	public static final int RES_ID_350 = 0;
	public static final int RES_ID_351 = 2;
	public static final int RES_ID_352 = 0;
	public static final int RES_ID_353 = 9;
	public static final int RES_ID_354 = 63;
	public static final int RES_ID_355 = 16;
	public static final int RES_ID_356 = 5;
	public static final int RES_ID_357 = 5;
	public static final int RES_ID_358 = 5;
	public static final int RES_ID_359 = 1;
	public static final int RES_ID_360 = 3;
	public static final int RES_ID_361 = 1;
	public static final int RES_ID_362 = 10;
	/**
	 * 64 is the largest value held by any index constant here. This constant therefore reads past
	 * the end of any array with fewer than 65 entries; used with the 29-entry RES_IDS_001, for
	 * example, it would throw ArrayIndexOutOfBoundsException.
	 */
	public static final int RES_ID_363 = 64;
	public static final int RES_ID_364 = 0;
	public static final int RES_ID_365 = 6;
	public static final int RES_ID_366 = 0;
	public static final int RES_ID_367 = 6;
	public static final int RES_ID_368 = 2;
	public static final int RES_ID_369 = 4;
	public static final int RES_ID_370 = 2;
	public static final int RES_ID_371 = 11;
	public static final int RES_ID_372 = 6;
	public static final int RES_ID_373 = 0;
	public static final int RES_ID_374 = 10;
	public static final int RES_ID_375 = 3;
	public static final int RES_ID_376 = 5;
	public static final int RES_ID_377 = 3;
	public static final int RES_ID_378 = 12;
	public static final int RES_ID_379 = 0;
	public static final int RES_ID_380 = 6;
	public static final int RES_ID_381 = 0;
	public static final int RES_ID_382 = 0;
	public static final int RES_ID_383 = 4;
	public static final int RES_ID_384 = 3;
	public static final int RES_ID_385 = 0;
	public static final int RES_ID_386 = 1;
	public static final int RES_ID_387 = 0;
	public static final int RES_ID_388 = 11;
	public static final int RES_ID_389 = 4;
	public static final int RES_ID_390 = 6;
	public static final int RES_ID_391 = 4;
	public static final int RES_ID_392 = 13;
	public static final int RES_ID_393 = 1;
	public static final int RES_ID_394 = 8;
	public static final int RES_ID_395 = 1;
	public static final int RES_ID_396 = 4;
	public static final int RES_ID_397 = 1;
	public static final int RES_ID_398 = 1;
	public static final int RES_ID_399 = 5;
	public static final int RES_ID_400 = 9;
	public static final int RES_ID_401 = 5;
	public static final int RES_ID_402 = 14;
	public static final int RES_ID_403 = 2;
	public static final int RES_ID_404 = 6;
	public static final int RES_ID_405 = 3;
	public static final int RES_ID_406 = 4;
	public static final int RES_ID_407 = 5;
	public static final int RES_ID_408 = 9;
	public static final int RES_ID_409 = 0;
	public static final int RES_ID_410 = 2;
	public static final int RES_ID_411 = 0;
	public static final int RES_ID_412 = 2;
	public static final int RES_ID_413 = 0;
	public static final int RES_ID_414 = 6;
	public static final int RES_ID_415 = 10;
	public static final int RES_ID_416 = 6;
	public static final int RES_ID_417 = 15;
	public static final int RES_ID_418 = 1;
	public static final int RES_ID_419 = 1;
	public static final int RES_ID_420 = 3;
	public static final int RES_ID_421 = 1;
	public static final int RES_ID_422 = 7;
	public static final int RES_ID_423 = 7;
	public static final int RES_ID_424 = 16;
	public static final int RES_ID_425 = 1;
	public static final int RES_ID_426 = 2;
	public static final int RES_ID_427 = 0;
	public static final int RES_ID_428 = 2;
	public static final int RES_ID_429 = 4;
	public static final int RES_ID_430 = 8;
	public static final int RES_ID_431 = 0;
	public static final int RES_ID_432 = 8;
	public static final int RES_ID_433 = 17;
	public static final int RES_ID_434 = 0;
	/**
	 * Last of the index constants. The arrays after it follow a separate numbering, so nothing in
	 * this class links a RES_ID_n to the RES_IDS_n with the same number.
	 */
	public static final int RES_ID_435 = 1;

	/**
	 * Twenty-nine entries in ascending order, so valid positions run 0 to 28. The field is final
	 * but the array is not: a write such as RES_IDS_001[0] = x changes the value every reader sees
	 * for the rest of the run. All readers share this one object, built when the class is
	 * initialized.
	 */
	public static final int[] RES_IDS_001 = new int[]{
			2130968692, 2130968699, 2130968700, 2130968881, 2130968882, 2130968883,
			2130968884, 2130968885, 2130968886, 2130968924, 2130968949, 2130968950,
			2130968979, 2130969082, 2130969089, 2130969096, 2130969097, 2130969100,
			2130969119, 2130969141, 2130969276, 2130969371, 2130969424, 2130969431,
			2130969432, 2130969559, 2130969563, 2130969672, 2130969684
	};

	/**
	 * A single entry, so only position 0 is valid. Its value, 16842931, is also the first entry of
	 * RES_IDS_040 and RES_IDS_062, though each of those is a separate array.
	 */
	public static final int[] RES_IDS_002 = new int[]{
			16842931
	};

	/**
	 * One entry. The same value, 16843071, opens RES_IDS_025 and sits at index 3 of RES_IDS_123,
	 * so the position of an id depends on which array it is read from.
	 */
	public static final int[] RES_IDS_003 = new int[]{
			16843071
	};

	/**
	 * Empty, so its length is 0. A loop over it runs zero times, and any indexed read, even at
	 * position 0, throws ArrayIndexOutOfBoundsException. Each array creation expression makes a
	 * new object, so this empty array is distinct from every other field here.
	 */
	public static final int[] RES_IDS_004 = new int[]{

	};

	/**
	 * Six entries in ascending order, five of which also appear in RES_IDS_001 but at other
	 * positions. For example, 2130969082 is index 3 here and index 13 there, so a position chosen
	 * for one array does not carry over to the other. Only 2130968836 is absent from RES_IDS_001.
	 */
	public static final int[] RES_IDS_005 = new int[]{
			2130968692, 2130968699, 2130968836, 2130969082, 2130969563, 2130969684
	};

	public static final int[] RES_IDS_006 = new int[]{
			2130969001, 2130969128
	};

	public static final int[] RES_IDS_007 = new int[]{
			16842994, 2130968751, 2130968752, 2130969262, 2130969263, 2130969366,
			2130969503, 2130969506
	};

	/**
	 * Holds the same six values in the same order as RES_IDS_111, yet the two fields refer to two
	 * distinct array objects. So == between them is false, Arrays.equals on them is true, and a
	 * write into one is not seen through the other.
	 */
	public static final int[] RES_IDS_008 = new int[]{
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
	};

	/**
	 * Two entries. The value at index 1 here, 16843161, is index 0 of both RES_IDS_010 and
	 * RES_IDS_112, so the same id sits at a different position depending on the array it is read
	 * from.
	 */
	public static final int[] RES_IDS_009 = new int[]{
			16842960, 16843161
	};

	public static final int[] RES_IDS_010 = new int[]{
			16843161, 16843849, 16843850, 16843851
	};

	public static final int[] RES_IDS_011 = new int[]{
			16842964, 16843919, 16844096, 2130968979, 2130969002, 2130969252, 2130969253, 2130969553
	};

	public static final int[] RES_IDS_012 = new int[]{
			2130969539, 2130969540, 2130969543, 2130969544
	};

	public static final int[] RES_IDS_013 = new int[]{
			2130969248, 2130969249
	};

	public static final int[] RES_IDS_014 = new int[]{
			16843033, 2130969528, 2130969670, 2130969671
	};

	public static final int[] RES_IDS_015 = new int[]{
			16843074, 2130969666, 2130969667, 2130969668
	};

	/**
	 * Seven entries, all in the lower range of values used in this file, from 16842804 to
	 * 16843667. The same 16842804 opens RES_IDS_017, RES_IDS_026, RES_IDS_077, RES_IDS_121 and
	 * RES_IDS_123.
	 */
	public static final int[] RES_IDS_016 = new int[]{
			16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
	};

	public static final int[] RES_IDS_017 = new int[]{
			16842804, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690,
			2130968962, 2130968963, 2130968964, 2130968965, 2130968967, 2130968968,
			2130968969, 2130968970, 2130969026, 2130969059, 2130969069, 2130969164,
			2130969255, 2130969606, 2130969642
	};

	/**
	 * At 127 entries this is the longest array in the class, so positions run 0 to 126 and every
	 * index constant, the largest being 64, lands inside it. Its values ascend, with the two lower
	 * values first. Inserting or removing an entry shifts every later position by one, so any
	 * index constant pointing past the change would then read a neighbouring value.
	 */
	public static final int[] RES_IDS_018 = new int[]{
			16842839, 16842926, 2130968626, 2130968627, 2130968628, 2130968629, 2130968630, 2130968631,
			2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968640,
			2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968648,
			2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656,
			2130968657, 2130968658, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968685,
			2130968727, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968754, 2130968755,
			2130968785, 2130968794, 2130968844, 2130968845, 2130968848, 2130968849, 2130968850, 2130968851,
			2130968852, 2130968861, 2130968862, 2130968869, 2130968896, 2130968944, 2130968945, 2130968946,
			2130968955, 2130968957, 2130968973, 2130968974, 2130968976, 2130968977, 2130968978, 2130969096,
			2130969113, 2130969258, 2130969259, 2130969260, 2130969261, 2130969264, 2130969265, 2130969266,
			2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969396, 2130969397,
			2130969398, 2130969423, 2130969425, 2130969449, 2130969451, 2130969452, 2130969453, 2130969477,
			2130969478, 2130969479, 2130969480, 2130969519, 2130969520, 2130969571, 2130969617, 2130969619,
			2130969620, 2130969621, 2130969623, 2130969624, 2130969625, 2130969626, 2130969634, 2130969636,
			2130969686, 2130969687, 2130969688, 2130969689, 2130969741, 2130969755, 2130969756, 2130969757,
			2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764
	};

	public static final int[] RES_IDS_019 = new int[]{
			2130968693, 2130968703, 2130968705, 2130969098, 2130969310, 2130969377, 2130969740
	};

	public static final int[] RES_IDS_020 = new int[]{
			16843065, 2130969087, 2130969120, 2130969327, 2130969493, 2130969495, 2130969696,
			2130969699, 2130969701
	};

	public static final int[] RES_IDS_021 = new int[]{
			2130968701, 2130968979, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018,
			2130969090, 2130969389, 2130969391, 2130969392
	};

	public static final int[] RES_IDS_022 = new int[]{
			2130969136
	};

	/**
	 * Eighteen entries. Positions 12 to 15 hold the four values of RES_IDS_054 in the same order,
	 * and positions 16 and 17 hold the two values of RES_IDS_075. So, for example, 2130969389 is
	 * index 12 here but index 0 in RES_IDS_054.
	 */
	public static final int[] RES_IDS_023 = new int[]{
			16843039, 16843840, 2130968701, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716,
			2130968718, 2130968719, 2130968720, 2130969075, 2130969389, 2130969391, 2130969392, 2130969395,
			2130969488, 2130969491
	};

	public static final int[] RES_IDS_024 = new int[]{
			2130968669
	};

	/**
	 * Thirteen entries, beginning with 16843071, the lone value of RES_IDS_003. The five values at
	 * positions 8 to 12 all occur in RES_IDS_105, which also holds 2130968889 and 2130968892 among
	 * them. As a result 2130968890 is index 10 here but index 3 there.
	 */
	public static final int[] RES_IDS_025 = new int[]{
			16843071, 16843072, 2130968766, 2130968767, 2130968768, 2130968770, 2130968771, 2130968772,
			2130968887, 2130968888, 2130968890, 2130968891, 2130968893
	};

	/**
	 * Forty-two entries, seven lower values followed by 35 higher ones, so valid positions run 0
	 * to 41. The pair 2130969488 and 2130969491 sits here at indexes 37 and 38.
	 */
	public static final int[] RES_IDS_026 = new int[]{
			16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968788,
			2130968789, 2130968792, 2130968793, 2130968795, 2130968796, 2130968797, 2130968799, 2130968800,
			2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968810, 2130968811, 2130968812,
			2130968814, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835,
			2130968991, 2130969088, 2130969101, 2130969105, 2130969464, 2130969488, 2130969491, 2130969500,
			2130969638, 2130969647
	};

	public static final int[] RES_IDS_027 = new int[]{
			2130968787, 2130968806, 2130968807, 2130968808, 2130969484, 2130969507, 2130969508
	};

	public static final int[] RES_IDS_028 = new int[]{
			2130969121, 2130969124, 2130969126
	};

	public static final int[] RES_IDS_029 = new int[]{
			2130968825, 2130968828
	};

	public static final int[] RES_IDS_030 = new int[]{
			2130968826, 2130969302, 2130969486
	};

	public static final int[] RES_IDS_031 = new int[]{
			2130968840, 2130968841, 2130968894, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008,
			2130969009, 2130969010, 2130969013, 2130969071, 2130969314, 2130969472, 2130969474, 2130969554,
			2130969672, 2130969674, 2130969675, 2130969685
	};

	public static final int[] RES_IDS_032 = new int[]{
			2130969178, 2130969179
	};

	public static final int[] RES_IDS_033 = new int[]{
			16843173, 16843551, 2130968670
	};

	public static final int[] RES_IDS_034 = new int[]{
			16843015, 2130968749, 2130968756, 2130968757
	};

	/**
	 * Shares long ascending runs with RES_IDS_036 and RES_IDS_038, but the runs are not identical.
	 * This array contains 2130969198 and 2130969221, both of which RES_IDS_038 leaves out.
	 * Positions inside the shared run therefore do not line up, and an index chosen for one of
	 * these arrays does not fit another.
	 */
	public static final int[] RES_IDS_035 = new int[]{
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
			16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
			16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
			16843702, 16843770, 16843840, 2130968674, 2130968675, 2130968707, 2130968708,
			2130968709, 2130968784, 2130968876, 2130968877, 2130968961, 2130969039, 2130969040,
			2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047,
			2130969048, 2130969049, 2130969050, 2130969051, 2130969053, 2130969054, 2130969055,
			2130969056, 2130969057, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
			2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
			2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
			2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
			2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212,
			2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
			2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969227,
			2130969228, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
			2130969238, 2130969241, 2130969251, 2130969360, 2130969361, 2130969404, 2130969411,
			2130969417, 2130969444, 2130969445, 2130969446, 2130969704, 2130969706, 2130969708,
			2130969746
	};

	/**
	 * Another long array that overlaps RES_IDS_035. It adds values the other two lack, such as
	 * 16842965 through 16842969 near its start, and it ends with 2130969246 and 2130969251 instead
	 * of the tail of RES_IDS_035, so its length and positions differ as well.
	 */
	public static final int[] RES_IDS_036 = new int[]{
			16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
			16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040,
			16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091,
			16844092, 2130968707, 2130968708, 2130968709, 2130968784, 2130968818, 2130968819,
			2130968820, 2130968821, 2130968822, 2130968873, 2130968876, 2130968877, 2130969039,
			2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046,
			2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053, 2130969054,
			2130969055, 2130969056, 2130969057, 2130969171, 2130969180, 2130969181, 2130969182,
			2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
			2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
			2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
			2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210,
			2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217,
			2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
			2130969225, 2130969227, 2130969228, 2130969232, 2130969233, 2130969234, 2130969235,
			2130969236, 2130969237, 2130969238, 2130969241, 2130969246, 2130969251
	};

	public static final int[] RES_IDS_037 = new int[]{
			2130968879, 2130969416
	};

	/**
	 * Its first 13 entries, 16842948 through 16843072, match the first 13 of RES_IDS_035 exactly.
	 * The arrays part at index 13, which reads 16843189 here but 16843551 there, and every later
	 * position differs too.
	 */
	public static final int[] RES_IDS_038 = new int[]{
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
			16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189,
			16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
			16843840, 2130968581, 2130968674, 2130968675, 2130968707, 2130968708,
			2130968709, 2130968784, 2130968876, 2130968877, 2130968942, 2130968961,
			2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044,
			2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050,
			2130969051, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057,
			2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
			2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
			2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
			2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
			2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210,
			2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
			2130969217, 2130969218, 2130969219, 2130969220, 2130969222, 2130969223,
			2130969224, 2130969225, 2130969227, 2130969228, 2130969232, 2130969233,
			2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969241,
			2130969251, 2130969360, 2130969361, 2130969404, 2130969411, 2130969417,
			2130969446, 2130969706, 2130969708
	};

	public static final int[] RES_IDS_039 = new int[]{
			2130969160, 2130969552
	};

	public static final int[] RES_IDS_040 = new int[]{
			16842931, 2130969175, 2130969176, 2130969177, 2130969226, 2130969239, 2130969240
	};

	public static final int[] RES_IDS_041 = new int[]{
			2130968683, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923,
			2130968925, 2130968926, 2130968927, 2130969323
	};

	public static final int[] RES_IDS_042 = new int[]{
			2130968681, 2130968682, 2130968706, 2130968843, 2130968966, 2130969074, 2130969518, 2130969654
	};

	public static final int[] RES_IDS_043 = new int[]{
			2130968839, 2130968979, 2130969011, 2130969088, 2130969500, 2130969505
	};

	public static final int[] RES_IDS_044 = new int[]{
			2130968710, 2130968711
	};

	public static final int[] RES_IDS_045 = new int[]{
			16842766, 2130968701, 2130968702, 2130968726, 2130968979, 2130968991,
			2130969019, 2130969020, 2130969088, 2130969099, 2130969312, 2130969430,
			2130969464, 2130969488, 2130969491, 2130969500, 2130969736
	};

	/**
	 * One entry, 2130968710, equal to index 0 of the two-entry RES_IDS_044. Position 0 reads the
	 * same value from both, but position 1 exists only in RES_IDS_044.
	 */
	public static final int[] RES_IDS_046 = new int[]{
			2130968710
	};

	public static final int[] RES_IDS_047 = new int[]{
			2130969150, 2130969256
	};

	/**
	 * Seven consecutive values from 2130969061 to 2130969067, so entry i equals 2130969061 + i for
	 * i from 0 to 6. RES_IDS_065, RES_IDS_066, RES_IDS_083, RES_IDS_088 and RES_IDS_107 are also
	 * unbroken runs, each from its own first value.
	 */
	public static final int[] RES_IDS_048 = new int[]{
			2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067
	};

	public static final int[] RES_IDS_049 = new int[]{
			16844082, 16844083, 16844095, 16844143, 16844144, 2130969058, 2130969068, 2130969069,
			2130969070, 2130969713
	};

	public static final int[] RES_IDS_050 = new int[]{
			16843017, 16843264, 2130969072
	};

	public static final int[] RES_IDS_051 = new int[]{
			16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051
	};

	public static final int[] RES_IDS_052 = new int[]{
			16843173, 16844052
	};

	public static final int[] RES_IDS_053 = new int[]{
			2130968672, 2130968721, 2130968743, 2130968895, 2130968915, 2130969114, 2130969115,
			2130969116, 2130969117, 2130969387, 2130969467, 2130969468, 2130969469, 2130969748
	};

	public static final int[] RES_IDS_054 = new int[]{
			2130969389, 2130969391, 2130969392, 2130969395
	};

	public static final int[] RES_IDS_055 = new int[]{
			16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
			16843558, 16843559, 16843560, 16843770, 16843840, 2130968917, 2130969073,
			2130969360, 2130969362, 2130969704, 2130969706, 2130969708
	};

	/**
	 * Twenty-one entries whose first 16 match RES_IDS_058 exactly. From position 16 on, this array
	 * holds 2130969750 to 2130969754, while RES_IDS_058 holds 2130969749 to 2130969753. So index
	 * 16 reads 2130969750 here but 2130969749 there, and the same one-step shift holds for every
	 * tail position.
	 */
	public static final int[] RES_IDS_056 = new int[]{
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968917, 2130969073, 2130969360,
			2130969362, 2130969706, 2130969708, 2130969750, 2130969751, 2130969752,
			2130969753, 2130969754
	};

	public static final int[] RES_IDS_057 = new int[]{
			2130968917, 2130968961, 2130969073, 2130969158, 2130969362, 2130969404,
			2130969406, 2130969407, 2130969408, 2130969409, 2130969511, 2130969706
	};

	/**
	 * The last entry here, 2130969753, sits at index 20, whereas the same value is at index 19 in
	 * RES_IDS_056.
	 */
	public static final int[] RES_IDS_058 = new int[]{
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968917, 2130969073, 2130969360,
			2130969362, 2130969706, 2130969708, 2130969749, 2130969750, 2130969751,
			2130969752, 2130969753
	};

	public static final int[] RES_IDS_059 = new int[]{
			2130969073, 2130969362, 2130969363, 2130969364, 2130969379, 2130969381,
			2130969382, 2130969710, 2130969711, 2130969712, 2130969743, 2130969744, 2130969745
	};

	public static final int[] RES_IDS_060 = new int[]{
			16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843701, 16843702, 2130968707, 2130968708, 2130968709, 2130968784,
			2130968876, 2130968877, 2130969180, 2130969181, 2130969182, 2130969183,
			2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
			2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
			2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
			2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
			2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
			2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
			2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969227,
			2130969228, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236,
			2130969237, 2130969238, 2130969241, 2130969251, 2130969311, 2130969317,
			2130969326, 2130969330
	};

	public static final int[] RES_IDS_061 = new int[]{
			16842927, 16842948, 16843046, 16843047, 16843048, 2130968950, 2130968956, 2130969318, 2130969499
	};

	public static final int[] RES_IDS_062 = new int[]{
			16842931, 16842996, 16842997, 16843137
	};

	public static final int[] RES_IDS_063 = new int[]{
			2130969118, 2130969122
	};

	public static final int[] RES_IDS_064 = new int[]{
			16843436, 16843437
	};

	public static final int[] RES_IDS_065 = new int[]{
			2130968694, 2130968695, 2130968696, 2130968697
	};

	public static final int[] RES_IDS_066 = new int[]{
			2130969279, 2130969280, 2130969281, 2130969282, 2130969283
	};

	/**
	 * One entry, 16843296, which RES_IDS_103 holds at index 2.
	 */
	public static final int[] RES_IDS_067 = new int[]{
			16843296
	};

	public static final int[] RES_IDS_068 = new int[]{
			16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968701,
			2130968702, 2130968903, 2130968979, 2130969100, 2130969102, 2130969103,
			2130969104, 2130969106, 2130969107, 2130969464, 2130969488, 2130969491,
			2130969555, 2130969556
	};

	public static final int[] RES_IDS_069 = new int[]{
			2130968786, 2130969484, 2130969508
	};

	public static final int[] RES_IDS_070 = new int[]{
			16843277, 2130968931, 2130968932, 2130968933, 2130968935, 2130969375,
			2130969450, 2130969765, 2130969766, 2130969767
	};

	public static final int[] RES_IDS_071 = new int[]{
			16843191, 16843192, 16843193, 16843194, 2130969134, 2130969143,
			2130969144, 2130969151, 2130969152, 2130969156
	};

	public static final int[] RES_IDS_072 = new int[]{
			16843237, 2130968769, 2130968788, 2130968790, 2130968791, 2130968792,
			2130969464, 2130969488, 2130969491, 2130969542, 2130969555, 2130969556
	};

	/**
	 * Holds the same two values in the same order as RES_IDS_074, as two separate array objects.
	 * Its index 1 value, 2130969737, is also the sole entry of RES_IDS_115.
	 */
	public static final int[] RES_IDS_073 = new int[]{
			2130968756, 2130969737
	};

	public static final int[] RES_IDS_074 = new int[]{
			2130968756, 2130969737
	};

	/**
	 * Two entries, 2130969488 and 2130969491. This pair recurs side by side inside many larger
	 * arrays, for instance at indexes 37 and 38 of RES_IDS_026, each time at a different position.
	 */
	public static final int[] RES_IDS_075 = new int[]{
			2130969488, 2130969491
	};

	/**
	 * Differs from RES_IDS_077 only at index 0, which reads 16843958 here and 16842804 there.
	 * Indexes 1 and 2 read the same values from both.
	 */
	public static final int[] RES_IDS_076 = new int[]{
			16843958, 16844159, 2130969255
	};

	public static final int[] RES_IDS_077 = new int[]{
			16842804, 16844159, 2130969255
	};

	public static final int[] RES_IDS_078 = new int[]{
			2130968827, 2130969159
	};

	public static final int[] RES_IDS_079 = new int[]{
			2130969370, 2130969560, 2130969673
	};

	public static final int[] RES_IDS_080 = new int[]{
			16842766, 16842960, 16843156, 16843230, 16843231, 16843232
	};

	/**
	 * Twenty-three entries, 13 lower values then 10 higher ones, so valid positions run 0 to 22
	 * and the first higher value, 2130968639, is at index 13.
	 */
	public static final int[] RES_IDS_081 = new int[]{
			16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
			16843231, 16843233, 16843234, 16843235, 16843236, 16843237,
			16843375, 2130968639, 2130968659, 2130968661, 2130968671, 2130968880,
			2130969106, 2130969107, 2130969378, 2130969494, 2130969691
	};

	public static final int[] RES_IDS_082 = new int[]{
			16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969429, 2130969557
	};

	public static final int[] RES_IDS_083 = new int[]{
			2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336
	};

	public static final int[] RES_IDS_084 = new int[]{
			2130968674, 2130968675, 2130968961, 2130969359, 2130969361, 2130969404,
			2130969444, 2130969445, 2130969446, 2130969706
	};

	public static final int[] RES_IDS_085 = new int[]{
			2130969380, 2130969383
	};

	public static final int[] RES_IDS_086 = new int[]{
			2130968678, 2130968916, 2130969171, 2130969337, 2130969360, 2130969501
	};

	public static final int[] RES_IDS_087 = new int[]{
			2130968936, 2130969172
	};

	public static final int[] RES_IDS_088 = new int[]{
			2130969602, 2130969603, 2130969604
	};

	public static final int[] RES_IDS_089 = new int[]{
			2130968701, 2130968979, 2130969133, 2130969138, 2130969139,
			2130969142, 2130969154, 2130969155, 2130969156, 2130969163,
			2130969321
	};

	public static final int[] RES_IDS_090 = new int[]{
			2130969080, 2130969322
	};

	public static final int[] RES_IDS_091 = new int[]{
			16842964, 16842973, 16843039, 2130968979, 2130969080, 2130969133,
			2130969135, 2130969137, 2130969138, 2130969139, 2130969140,
			2130969143, 2130969144, 2130969145, 2130969146, 2130969147,
			2130969148, 2130969149, 2130969153, 2130969156, 2130969321,
			2130969488, 2130969491
	};

	public static final int[] RES_IDS_092 = new int[]{
			2130968824, 2130969600
	};

	public static final int[] RES_IDS_093 = new int[]{
			2130968684, 2130968958, 2130968959, 2130968960, 2130969254,
			2130969307, 2130969315, 2130969365, 2130969374, 2130969385,
			2130969465, 2130969522, 2130969523, 2130969524, 2130969525,
			2130969526, 2130969692, 2130969693, 2130969694
	};

	public static final int[] RES_IDS_094 = new int[]{
			16843126, 16843465, 2130969386
	};

	public static final int[] RES_IDS_095 = new int[]{
			2130969537
	};

	public static final int[] RES_IDS_096 = new int[]{
			16842972, 16843551, 2130969214, 2130969360, 2130969746
	};

	public static final int[] RES_IDS_097 = new int[]{
			2130969302
	};

	public static final int[] RES_IDS_098 = new int[]{
			2130969328, 2130969739
	};

	public static final int[] RES_IDS_099 = new int[]{
			2130969388, 2130969394
	};

	public static final int[] RES_IDS_100 = new int[]{
			16842948, 16842987, 16842993, 2130969021, 2130969022, 2130969023,
			2130969024, 2130969025, 2130969173, 2130969463, 2130969517, 2130969529
	};

	public static final int[] RES_IDS_101 = new int[]{
			2130969129
	};

	public static final int[] RES_IDS_102 = new int[]{
			2130968717
	};

	public static final int[] RES_IDS_103 = new int[]{
			16842970, 16843039, 16843296, 16843364, 2130968829, 2130968872,
			2130968938, 2130969076, 2130969108, 2130969170, 2130969447,
			2130969448, 2130969475, 2130969476, 2130969558, 2130969567, 2130969747
	};

	/**
	 * Ten entries from 2130968898 to 2130968908 with 2130968903 left out. Positions 0 to 4
	 * therefore end in 898 + i, and positions 5 to 9 end in 899 + i. The left-out 2130968903
	 * occurs in RES_IDS_068 instead.
	 */
	public static final int[] RES_IDS_104 = new int[]{
			2130968898, 2130968899, 2130968900, 2130968901, 2130968902,
			2130968904, 2130968905, 2130968906, 2130968907, 2130968908
	};

	public static final int[] RES_IDS_105 = new int[]{
			2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892,
			2130968893, 2130969488, 2130969491, 2130969555, 2130969556
	};

	public static final int[] RES_IDS_106 = new int[]{
			16842766, 16842788, 16843078, 16843486, 16843487, 2130969078, 2130969079, 2130969161,
			2130969162, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969663,
			2130969664, 2130969665, 2130969669, 2130969696, 2130969697, 2130969698, 2130969700
	};

	public static final int[] RES_IDS_107 = new int[]{
			2130969514, 2130969515, 2130969516
	};

	public static final int[] RES_IDS_108 = new int[]{
			16843039, 2130968660, 2130968676, 2130968698, 2130968701, 2130968702, 2130968979, 2130969308
	};

	public static final int[] RES_IDS_109 = new int[]{
			16842930, 16843126, 16843131, 16843362, 2130969424
	};

	public static final int[] RES_IDS_110 = new int[]{
			16842960, 2130968878
	};

	public static final int[] RES_IDS_111 = new int[]{
			16843036, 16843156, 16843157, 16843158, 16843532, 16843533
	};

	public static final int[] RES_IDS_112 = new int[]{
			16843161
	};

	public static final int[] RES_IDS_113 = new int[]{
			2130968939
	};

	public static final int[] RES_IDS_114 = new int[]{
			16843044, 16843045, 16843074, 2130969502, 2130969521, 2130969569,
			2130969570, 2130969572, 2130969660, 2130969661, 2130969662,
			2130969695, 2130969702, 2130969703
	};

	public static final int[] RES_IDS_115 = new int[]{
			2130969737
	};

	public static final int[] RES_IDS_116 = new int[]{
			16842754, 16842994, 16843087
	};

	/**
	 * Twenty-six entries rising by one from 2130969573 to 2130969595, then 2130969597 to
	 * 2130969599, with 2130969596 skipped. So index 22 reads 2130969595 and index 23 reads
	 * 2130969597.
	 */
	public static final int[] RES_IDS_117 = new int[]{
			2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578,
			2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584,
			2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590,
			2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969597,
			2130969598, 2130969599
	};

	/**
	 * Sixteen entries, twelve lower values and then four higher ones. Those last four also occur
	 * in RES_IDS_017, but there 2130969164 and 2130969255 sit between 2130969069 and 2130969606,
	 * so ids that are adjacent here are not adjacent there.
	 */
	public static final int[] RES_IDS_118 = new int[]{
			16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
			16843105, 16843106, 16843107, 16843108, 16843692, 16844165,
			2130969059, 2130969069, 2130969606, 2130969642
	};

	public static final int[] RES_IDS_119 = new int[]{
			2130969640
	};

	/**
	 * Sixty-five entries, so valid positions run 0 to 64. Index 64, the largest value any index
	 * constant here holds, reads the last entry, 2130969566.
	 */
	public static final int[] RES_IDS_120 = new int[]{
			16842766, 16842906, 16843039, 16843071, 16843088, 2130968732,
			2130968733, 2130968734, 2130968735, 2130968736, 2130968737,
			2130968738, 2130968739, 2130968740, 2130968741, 2130968742,
			2130968909, 2130968910, 2130968911, 2130968912, 2130968913,
			2130968914, 2130968983, 2130968984, 2130968985, 2130968986,
			2130968987, 2130968988, 2130968993, 2130968994, 2130968995,
			2130968996, 2130968997, 2130968998, 2130968999, 2130969003,
			2130969083, 2130969084, 2130969085, 2130969086, 2130969092,
			2130969093, 2130969094, 2130969095, 2130969399, 2130969400,
			2130969401, 2130969402, 2130969403, 2130969413, 2130969414,
			2130969415, 2130969426, 2130969427, 2130969428, 2130969488,
			2130969491, 2130969532, 2130969533, 2130969534, 2130969535,
			2130969536, 2130969564, 2130969565, 2130969566
	};

	public static final int[] RES_IDS_121 = new int[]{
			16842804, 2130968989, 2130968990
	};

	public static final int[] RES_IDS_122 = new int[]{
			16842927, 16843072, 2130968750, 2130968837, 2130968838,
			2130968881, 2130968882, 2130968883, 2130968884, 2130968885,
			2130968886, 2130969276, 2130969277, 2130969309, 2130969321,
			2130969368, 2130969369, 2130969424, 2130969559, 2130969561,
			2130969562, 2130969672, 2130969676, 2130969677, 2130969678,
			2130969679, 2130969680, 2130969681, 2130969682, 2130969683
	};

	public static final int[] RES_IDS_123 = new int[]{
			16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968701
	};

	public static final int[] RES_IDS_124 = new int[]{
			16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
			16843559, 16843560, 16843770, 16843840, 2130969704
	};

	public static final int[] RES_IDS_125 = new int[]{
			16842960, 2130968691, 2130968874, 2130968875, 2130968975,
			2130969172, 2130969357, 2130969404, 2130969530, 2130969705, 2130969707
	};

	/**
	 * Five entries starting with 2130968878, which is also index 1 of the two-entry RES_IDS_110.
	 */
	public static final int[] RES_IDS_126 = new int[]{
			2130968878, 2130969459, 2130969460, 2130969461, 2130969462
	};

	public static final int[] RES_IDS_127 = new int[]{
			16842752, 16842970, 2130969390, 2130969393, 2130969652
	};

	/**
	 * Three entries. The value at index 0, 16842964, is also index 0 of RES_IDS_011, RES_IDS_068
	 * and RES_IDS_091, and here it is followed by 2130968701 and 2130968702 at indexes 1 and 2.
	 */
	public static final int[] RES_IDS_128 = new int[]{
			16842964, 2130968701, 2130968702
	};

	public static final int[] RES_IDS_129 = new int[]{
			16842948
	};

	/**
	 * Last array: three entries, all from the lower range. 16842960 at index 0 is also index 0 of
	 * RES_IDS_009, RES_IDS_110 and RES_IDS_125, but index 1 of RES_IDS_080. 16842994 at index 1 is
	 * index 0 of RES_IDS_007 and index 1 of RES_IDS_116.
	 */
	public static final int[] RES_IDS_130 = new int[]{
			16842960, 16842994, 16842995
	};
}
