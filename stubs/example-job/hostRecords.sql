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

MERGE INTO ANALYSIS_METHOD KEY (NAME) VALUES ('Example single-sample method', 'SURESELECT', '{}');

MERGE INTO CATEGORIZATION_TEMPLATE KEY (TEMPLATE_NAME, CATEGORY_INDEX) VALUES
	('ExampleTemplate', 0, 'Pathogenic'), ('ExampleTemplate', 1, 'Likely Pathogenic'),
	('ExampleTemplate', 2, 'VUS'), ('ExampleTemplate', 3, 'Likely Benign'), ('ExampleTemplate', 4, 'Benign');

MERGE INTO REFERENCE_FILE T USING (VALUES ('PooledFemaleReference', 'PooledFemaleReference', 'ExampleDesign', 'hg19', ''))
	S(REFERENCE_ID, REFERENCE_NAME, DESIGN, GENOME_BUILD, TAGS)
	ON T.REFERENCE_ID = S.REFERENCE_ID
	WHEN NOT MATCHED THEN INSERT VALUES (S.REFERENCE_ID, S.REFERENCE_NAME, S.DESIGN, S.GENOME_BUILD, S.TAGS);
