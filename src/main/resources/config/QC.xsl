<?xml version="1.0" encoding="UTF-8"?>
<!-- QC metric report: turns a job's qc.xml (QCReport: Metrics/Metric name, value,
     percentage) into XSL-FO for FOP. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" indent="no"/>
  <xsl:template match="/QCReport">
    <fo:root font-family="Helvetica" font-size="9pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm" margin="1.5cm">
          <fo:region-body margin-bottom="1cm"/>
          <fo:region-after extent="0.8cm"/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:static-content flow-name="xsl-region-after">
          <fo:block text-align="end" font-size="8pt"><fo:page-number/></fo:block>
        </fo:static-content>
        <fo:flow flow-name="xsl-region-body">
          <fo:block font-size="16pt" font-weight="bold" color="#5A8F29" space-after="8pt">QC</fo:block>
          <fo:block>Sample: <xsl:value-of select="@sampleName"/> (<xsl:value-of select="@sampleId"/>)</fo:block>
          <fo:block>Job: <xsl:value-of select="@jobId"/></fo:block>
          <fo:block>Design: <xsl:value-of select="@design"/></fo:block>
          <fo:block space-after="8pt">Genome build: <xsl:value-of select="@genomeBuild"/></fo:block>
          <fo:table table-layout="fixed" width="100%" border="0.5pt solid #999999">
            <fo:table-column column-width="50%"/>
            <fo:table-column column-width="25%"/>
            <fo:table-column column-width="25%"/>
            <fo:table-header background-color="#9FD172" color="#FFFFFF" font-weight="bold">
              <fo:table-row>
                <fo:table-cell padding="2pt"><fo:block>Metric</fo:block></fo:table-cell>
                <fo:table-cell padding="2pt"><fo:block>Value</fo:block></fo:table-cell>
                <fo:table-cell padding="2pt"><fo:block>%</fo:block></fo:table-cell>
              </fo:table-row>
            </fo:table-header>
            <fo:table-body>
              <xsl:for-each select="Metrics/Metric">
                <fo:table-row>
                  <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="@name"/></fo:block></fo:table-cell>
                  <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="@value"/></fo:block></fo:table-cell>
                  <fo:table-cell padding="2pt"><fo:block><xsl:value-of select="@percentage"/></fo:block></fo:table-cell>
                </fo:table-row>
              </xsl:for-each>
            </fo:table-body>
          </fo:table>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
