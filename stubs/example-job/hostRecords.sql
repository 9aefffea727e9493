-- Stand-in for the records that the analysis host (the pipeline that writes job folders, outside
-- this project) keeps in the shared database for the example jobs of this folder: the jobs and
-- their samples, the design, the analysis method of the single-sample job, the categorization
-- template and the reference. Run on each first connect (setting HOST_RECORDS_SCRIPT); rows
-- already there are left as they are, so a job's status and triage survive a restart.

MERGE INTO JOB T USING (VALUES
	('EXJOB001', NULL, 'Completed'),
	('EXJOB002', NULL, 'Completed'),
	('EXJOB003', 'Example single-sample method', 'Completed')) S(JOB_ID, ANALYSIS_METHOD, STATUS)
	ON T.JOB_ID = S.JOB_ID
	WHEN NOT MATCHED THEN INSERT (JOB_ID, ANALYSIS_METHOD, STATUS) VALUES (S.JOB_ID, S.ANALYSIS_METHOD, S.STATUS);

MERGE INTO JOB_SAMPLE KEY (JOB_ID, SAMPLE_ID) VALUES
	('EXJOB001', 'S1'), ('EXJOB002', 'S1'), ('EXJOB002', 'S1N'), ('EXJOB003', 'S1');

MERGE INTO SAMPLE T USING (VALUES
	('S1', 'Sample1', 'stubs/example-job/S1.bam', 'hg19', 'EXJOB001'),
	('S1N', 'Sample1_Normal', 'stubs/example-job/S1N.bam', 'hg19', 'EXJOB002')) S(SAMPLE_ID, SAMPLE_NAME, BAM_FILE_NAME, GENOME_BUILD, JOB_ID)
	ON T.SAMPLE_ID = S.SAMPLE_ID
	WHEN NOT MATCHED THEN INSERT VALUES (S.SAMPLE_ID, S.SAMPLE_NAME, S.BAM_FILE_NAME, S.GENOME_BUILD, S.JOB_ID);

MERGE INTO DESIGN KEY (DESIGN_NAME, GENOME_BUILD) VALUES ('ExampleDesign', 'hg19', 1);

MERGE INTO ANALYSIS_METHOD KEY (NAME) VALUES ('Example single-sample method', 'SURESELECT', '{"CNV_CALLER_FLAG":"false","MUTATION_IMPACT_FLAG":"true","QC_METRIC_FLAG":"true","REGION_PADDING_FLAG":"false","REMOVE_DUPLICATES_FLAG":"true","SNPPET_SNP_CALLER_FLAG":"true","TRACK_BASED_ANNOTATIONS_FLAG":"false","TUMOR_NORMAL_SAMPLES_FLAG":"false","USE_BARCODE_REMOVE_DUPLICATES":"false","TEMPLATE_NAME":"ExampleTemplate","SELECTED_CATEGORIES":"Pathogenic,Likely Pathogenic,VUS,Likely Benign,Benign","SELECTED_VERSION_OF_ANNOTATIONS":"V1","CATAGORY_NAME_AND_ATTRIBUTE_LIST_MAP_STRING":"Pathogenic:EFF,Likely Pathogenic:EFF,VUS:EFF,Likely Benign:EFF,Benign:EFF"}');

MERGE INTO CATEGORIZATION_TEMPLATE KEY (TEMPLATE_NAME, CATEGORY_INDEX) VALUES
	('ExampleTemplate', 0, 'Pathogenic'), ('ExampleTemplate', 1, 'Likely Pathogenic'),
	('ExampleTemplate', 2, 'VUS'), ('ExampleTemplate', 3, 'Likely Benign'), ('ExampleTemplate', 4, 'Benign');

MERGE INTO REFERENCE_FILE T USING (VALUES ('PooledFemaleReference', 'PooledFemaleReference', 'ExampleDesign', 'hg19', ''))
	S(REFERENCE_ID, REFERENCE_NAME, DESIGN, GENOME_BUILD, TAGS)
	ON T.REFERENCE_ID = S.REFERENCE_ID
	WHEN NOT MATCHED THEN INSERT VALUES (S.REFERENCE_ID, S.REFERENCE_NAME, S.DESIGN, S.GENOME_BUILD, S.TAGS);

-- Tracks kept in the common storage: the gene track the added calls are annotated from, and a
-- suppression list (its file is the one AddToSupressionListDialog appends to).
MERGE INTO TRACK T USING (VALUES
	('TRK001', 'Genes_hg19', 'hg19', 'stubs/example-job/storage/Tracks/Genes_hg19',
		'stubs/example-job/storage/Tracks/Genes_hg19/Genes_hg19.bed',
		'stubs/example-job/storage/Tracks/Genes_hg19/Genes_hg19.bed', 'chrom,start,end,gene,omim', 7),
	('TRK002', 'ExampleSuppression', 'hg19', 'stubs/example-job/storage/Tracks/ExampleSuppression',
		'stubs/example-job/storage/Tracks/ExampleSuppression/ExampleSuppression.bed',
		'stubs/example-job/storage/Tracks/ExampleSuppression/ExampleSuppression.bed', 'chrom,start,end', 2))
	S(TRACK_ID, TRACK_NAME, GENOME_BUILD, SAVED_FOLDER_PATH, SAVED_TRACK_FILE_PATH, BED_FILE, COLUMN_NAMES, ROW_COUNT)
	ON T.TRACK_ID = S.TRACK_ID
	WHEN NOT MATCHED THEN INSERT VALUES (S.TRACK_ID, S.TRACK_NAME, S.GENOME_BUILD, S.SAVED_FOLDER_PATH,
		S.SAVED_TRACK_FILE_PATH, S.BED_FILE, S.COLUMN_NAMES, S.ROW_COUNT);
