<?xml version="1.0" encoding="UTF-8"?>
<!-- XSL-FO of the known variant report (GenerateKnownVariantsPDFReportWorker, setting KNOWN_VARIANT_REPORT_XSL_FILE): the layout shared by the XML reports. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="ReportCommon.xsl"/>
</xsl:stylesheet>
