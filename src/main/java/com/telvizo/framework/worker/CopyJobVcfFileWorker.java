/*
 * Exports a job's VCF output into a folder the user chose by passing argument arrays to
 * FormatConverter.convertVCF. A type string is derived from the analysis type and the pair-CNV,
 * structural-variant and AIO flags. The argument list is built in order: type, export format,
 * input VCF, optional translocation or CNV file, output path, and optional pair file. The first
 * VCF is converted after an overwrite prompt if needed. Any further VCFs are converted as SNP
 * unless a site was selected. The outcome goes to generationSuccessFul in the context, with
 * progress bar and dialog messages.
 */
package com.telvizo.framework.worker;

import com.telvizo.cgh.ui.util.SureCallViewUtils;
import com.telvizo.framework.command.Work;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;
import org.flings.vcf.FormatConverter;

/**
 * Work class which exports the job VCF files to the local file system.
 */
public class CopyJobVcfFileWorker extends Work {

    @Override
    public boolean doJob(final Context context) {
        final SureCallJobArguements argument = (SureCallJobArguements) context.get("JOB_ARGUMENT");
        final File localVcfFilePath = (File) context.get("saveFilePath");
        final boolean isAIO = PipelineUtil.isAIO(argument);
        String pairCNVFilePath = null;
        String pairVcfFilePath = null;
        boolean isPairAnalysis = false;
        final List<String> cnvList = argument.getOutputCNVList();
        // A non-empty CNV output list marks a pair analysis; the first CNV file is used, and the
        // genome reference path becomes the trailing pair argument later.
        if (cnvList != null && cnvList.size() > 0) {
            isPairAnalysis = true;
            pairCNVFilePath = cnvList.get(0);
            pairVcfFilePath = argument.getJobArguements().getGenomeReference();
        }

        final boolean isSVAnalysis = PipelineUtil.runtransLocation(argument);
        final JobArguments arg = argument.getJobArguements();
        boolean isSVWithoutCNV = true;
        // The flag is passed as the last argument to every convertVCF call; it is false only for
        // TUMOR and TRIO, and true for every other type, including a null analysis type.
        if (arg.getAnalysisType() == AnalysisType.TUMOR || arg.getAnalysisType() == AnalysisType.TRIO) {
            isSVWithoutCNV = false;
        }
        // For example, job folder "/jobs/j1" and SAMPLE_ID "S1" give
        // "/jobs/j1/S1_translocation.vcf".
        String translocationFilePath =
            arg.getJobFolder()
                + File.separator
                + arg.getJobProperties().get("SAMPLE_ID")
                + "_translocation.vcf";
        if (isSVAnalysis) {
            final File localTranslocationFile = new File(translocationFilePath);
            // length() is 0 both for a missing file and for an empty one, so in either case a
            // header-only VCF is written and the converter gets a parseable translocation input.
            if (localTranslocationFile.length() == 0) {
                final String translocationData =
                    "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO";
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(localTranslocationFile))) {
                    writer.write(translocationData);
                    writer.close();
                } catch (final IOException exp) {
                    exp.printStackTrace();
                }
            }
        }

        AnalysisType analysisType = argument.getJobArguements().getAnalysisType();
        boolean isPairCNV = false;
        // Defaulting null here keeps the equals calls below from throwing.
        if (analysisType == null) {
            analysisType = AnalysisType.SINGLE_SAMPLE;
        }
        if (analysisType.equals(AnalysisType.TUMOR)) {

            if (isPairAnalysis != false) {
                isPairCNV = true;
            }

        }

        // SINGLE_SAMPLE, TRIO, and TUMOR without CNV give "SNP"; CYTOSEQ gives "CNV"; TUMOR with a
        // CNV file gives "PairCNV"; any other type gives "AIO".
        String vcfType =
            analysisType.equals(AnalysisType.SINGLE_SAMPLE)
                || analysisType.equals(AnalysisType.TRIO)
                || (analysisType.equals(AnalysisType.TUMOR)
                    && isPairAnalysis != true) ? "SNP"
                    : analysisType.equals(AnalysisType.CYTOSEQ) ? "CNV"
                        : isPairCNV ? "PairCNV" : "AIO";

        // These overrides run in order, so an analysis that is both SV and AIO ends up as "AIO".
        if (isSVAnalysis) {
            vcfType = "SV";
        }
        if (isAIO) {
            vcfType = "AIO";
        }
        final String localVcfFilePathFolder = localVcfFilePath.getAbsolutePath();
        final List<String> vcfList = new ArrayList<String>();
        vcfList.addAll(argument.getOutputVCFList());
        final String cnvFilePath = null;
        // The destination folder must already exist; otherwise the user is told, the failure flag
        // is set, and nothing is converted.
        if (!localVcfFilePath.exists()) {
            final String message = Messages.getMessage(151728);
            JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"), message);
            context.put("generationSuccessFul", Boolean.FALSE);
            return false;
        }

        boolean comapreAndOverwrite = false;

        // vcfList is always a fresh list here, so only an empty output list takes the else branch.
        if (vcfList != null && vcfList.size() != 0) {

            final File vcfFile = new File(vcfList.get(0));

            // Example layouts: SV without AIO gives [SV, format, vcf, translocation, out]; a pair
            // analysis gives [type, format, vcf, cnv, out, pair]; SV with AIO and a pair gives
            // [AIO, format, vcf, cnv, translocation, out, pair].
            final List<String> argsList = new ArrayList<String>();
            argsList.add(vcfType);
            argsList.add(PipelineUtil.getProperty("VCF_EXPORT_FORMAT"));

            argsList.add(vcfFile.getAbsolutePath());
            // you need svTanslocation file as Input

            if (isSVAnalysis && !isAIO) {
                final File localSVTranslocation
                    = new File(translocationFilePath);
                argsList.add(localSVTranslocation.getAbsolutePath());
            } else if (isPairAnalysis) {
                final File cnvFile = new File(pairCNVFilePath);
                argsList.add(cnvFile.getAbsolutePath());
            }
            if (isSVAnalysis && isAIO) {
                final File localSVTranslocatio
                    = new File(translocationFilePath);
                argsList.add(localSVTranslocatio.getAbsolutePath());
            }

            argsList.add(new File(localVcfFilePathFolder, vcfFile.getName()).getAbsolutePath());
            if (isPairAnalysis) {
                argsList.add(new File(pairVcfFilePath).getAbsolutePath());
            }

            // Ask before overwriting a VCF file that already exists in the target folder
            int selectedOption = -1;
            // Checks the same output path that was added to the arguments; comapreAndOverwrite is
            // false at this point, so the confirm dialog is always shown when the file exists.
            if (new File(localVcfFilePathFolder, vcfFile.getName()).exists()) {
                if (!comapreAndOverwrite) {
                    comapreAndOverwrite = true;
                    selectedOption =
                        JOptionPane.showConfirmDialog(null, Messages.getMessage(151726),
                            Messages.getMessage(151727),
                            JOptionPane.YES_NO_OPTION);
                }
                // Only YES_OPTION (0) continues; NO or closing the dialog (-1) aborts with the
                // failure flag set.
                if (selectedOption != 0) {
                    context.put("generationSuccessFul", Boolean.FALSE);
                    JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                        Messages.getMessage(151725));
                    return false;
                }

                final String[] argList = new String[argsList.size()];
                // With a sequence dictionary for the genome build, the converter gets it; with
                // none, the overload without a dictionary is used.
                List<String> dictionaryList =
                    GenomeBuildUtil.getDictFileContent(argument.getJobArguements().getGenomeBuild());
                if (dictionaryList != null) {
                    FormatConverter.convertVCF(argsList.toArray(argList), true, dictionaryList, isSVWithoutCNV);
                } else {
                    FormatConverter.convertVCF(argsList.toArray(argList), true, isSVWithoutCNV);
                }
            } else {
                // No file exists at the output path, so the conversion runs without asking.
                final String[] argList = new String[argsList.size()];
                List<String> dictionaryList =
                    GenomeBuildUtil.getDictFileContent(argument.getJobArguements().getGenomeBuild());
                if (dictionaryList != null) {
                    FormatConverter.convertVCF(argsList.toArray(argList), true, dictionaryList, isSVWithoutCNV);
                } else {
                    FormatConverter.convertVCF(argsList.toArray(argList), true, isSVWithoutCNV);
                }
            }

            boolean isSiteSelected = false;
            // The stored value is unboxed to boolean, so it must be a Boolean when the key is
            // present.
            if (argument.getJobArguements().getJobProperties().containsKey("IS_SITE_SELECTED_FOR_ANALYSIS")) {
                isSiteSelected =
                    (boolean) argument.getJobArguements().getJobProperties().get("IS_SITE_SELECTED_FOR_ANALYSIS");
            }
            // Extra VCFs are converted only when there is more than one and no site was selected,
            // each as SNP with just format, input and output, without CNV or translocation files.
            if (vcfList.size() > 1 && !isSiteSelected) {
                // The lambda needs an effectively final copy because isSVWithoutCNV is reassigned
                // above.
                final boolean svWithoutCNV = isSVWithoutCNV;
                vcfList.stream().skip(1).forEach(v -> {
                    final List<String> argsList1 = new ArrayList<String>();
                    argsList1.add("SNP");
                    argsList1.add(PipelineUtil.getProperty("VCF_EXPORT_FORMAT"));

                    final File vcfFile1 = new File(v);
                    argsList1.add(vcfFile1.getAbsolutePath());
                    argsList1.add(new File(localVcfFilePathFolder, vcfFile1.getName()).getAbsolutePath());

                    final String[] argList = new String[argsList1.size()];
                    List<String> dictionaryList =
                        GenomeBuildUtil.getDictFileContent(argument.getJobArguements().getGenomeBuild());
                    if (dictionaryList != null) {
                        FormatConverter.convertVCF(argsList1.toArray(argList), true, dictionaryList, svWithoutCNV);
                    } else {
                        FormatConverter.convertVCF(argsList1.toArray(argList), true, svWithoutCNV);
                    }
                });
            }
            // Success is flagged only after every conversion call has returned.
            context.put("generationSuccessFul", Boolean.TRUE);
            setProgressBarMsg(Messages.getMessage(151723));
            stopProgressAnimation();
            hideProgressDialog();
            return true;
        } else {
            setProgressBarMsg(Messages.getMessage(151724));
            stopProgressAnimation();
            JOptionPane.showMessageDialog(SureCallViewUtils.getDialogOwnerFrame("TriageFrame"),
                Messages.getMessage(151724));
            context.put("generationSuccessFul", Boolean.FALSE);
            return false;
        }
    }
}
